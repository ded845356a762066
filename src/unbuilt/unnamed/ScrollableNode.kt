/*
 * Node on zp whose scroll work runs through c3.b on dragState, and which keeps
 * nestedScrollDispatcher matched to the current density. a() and y0 both rebuild the dispatcher,
 * but a() does so only after a density change. animateScrollBy runs a u2 step inside c3.b and
 * returns the value the step leaves in a shared vp0.
 */
package unnamed

class ScrollableNode(
    filter: ow,
    enabled: Boolean,
    source: qd0,
    orientation: zi0
) :
    zp(filter, enabled, source, orientation) {
    lateinit var dragState: c3
    var nestedScrollConnection: tc? = null
    var nestedScrollDispatcher: ot? = null
    var density: vn? = null

    override fun K0(event: yi, continuation: yp): Any? {
        val o = c3.b(dragState, r2(event, this, null), continuation)
        // Any result other than the suspended marker is reported as d81.a.
        return if (o != zl.COROUTINE_SUSPENDED) d81.a else o
    }

    override fun Y0(): Boolean {
        val current = (dragState.f as hk0).getValue()
        return current != null
    }

    override fun a() {
        e0()
        // The density is compared only when q is set. The dispatcher is rebuilt on the first check
        // and whenever m71.U(this).A differs from the cached value.
        if (q) {
            val vn1 = m71.U(this).A
            val vn2 = density
            if (vn2 == null || vn2 != vn1) {
                density = vn1
                updateNestedScrollConnection(nestedScrollConnection)
            }
        }
    }

    fun animateScrollBy(delta: Float, continuation: kl): Any? {
        // Reuse the caller's frame when its label carries the resume flag
        val frame: s2 =
            if (continuation is s2 && (continuation.j and Int.MIN_VALUE) != 0) {
                continuation.j = continuation.j - Int.MIN_VALUE
                continuation
            } else {
                s2(this, continuation)
            }
        val outcome = frame.h
        val suspended = zl.COROUTINE_SUSPENDED
        val holder: vp0
        when (frame.j) {
            0 -> {
                f20.F(outcome)
                holder = vp0()
                // holder starts at delta and is passed to u2, so the returned holder.d is whatever
                // value the step leaves there. Label 1 is never set by this method; resumption
                // uses label 2.
                holder.d = delta
                val c1 = dragState
                val step = u2(this, holder, delta, null)
                frame.g = holder
                frame.j = 2
                if (c3.b(c1, step, frame) == suspended) {
                    return suspended
                }
            }

            1 -> {
                f20.F(outcome)
                return outcome
            }

            2 -> {
                holder = frame.g
                f20.F(outcome)
            }

            else -> {
                j9.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return holder.d
    }

    fun isRtlHorizontal(): Boolean {
        return m71.U(this).B == u40.Rtl && t == zi0.Horizontal
    }

    fun updateNestedScrollConnection(tc1: tc?) {
        val ot1: ot
        // With no connection given, one is built by q2.b from dragState, the current density, j2.b
        // and j2.a. That density is then cached for the comparison in a().
        if (tc1 == null) {
            val a = j2.a
            val b = j2.b
            val vn1 = m71.U(this).A
            density = vn1
            ot1 = q2.b(dragState, vn1, b, a)
        } else {
            ot1 = tc1
        }
        nestedScrollDispatcher = ot1
    }

    override fun y0() {
        updateNestedScrollConnection(nestedScrollConnection)
    }
}
