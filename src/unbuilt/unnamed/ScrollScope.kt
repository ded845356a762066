/*
 * Serves both as the receiver and as a continuation for a block run by scrollAnimate.
 * awaitNextDelta parks a caller in frameContinuation together with a vm0. scrollAnimate launches a
 * t21 job on layoutOwner.u0(), runs the given block with this object as receiver, and calls
 * g.a(be.e) on that job once the block ends. When resumed through g, this object calls
 * layoutOwner.w.j(this) and then passes the result on to resumeContinuation.
 */
package unnamed

class ScrollScope : vn, jl {
    lateinit var density: x21
    lateinit var resumeContinuation: ee
    var frameContinuation: ee? = null
    lateinit var context: wr
    lateinit var layoutOwner: x21
    /**
     * Set together with frameContinuation by awaitNextDelta, replacing any earlier pair.
     */
    var velocity: vm0? = null

    fun awaitNextDelta(v: vm0, continuation: ua): Any? {
        val ee1 = ee(1, g30.q(continuation))
        ee1.u()
        velocity = v
        frameContinuation = ee1
        val o = ee1.s()
        return o
    }

    /**
     * This override and the other single-value overrides forward to density, except w, which
     * multiplies by density.n().
     */
    override fun E(size: Long): Int {
        return density.E(size)
    }

    override fun H(size: Long): Float {
        return density.H(size)
    }

    override fun N(px: Float): Int {
        return density.N(px)
    }

    override fun V(size: Long): Long {
        return density.V(size)
    }

    fun getViewportCenter(): Long {
        val i = layoutOwner
        val l = i.V(m71.U(i).C.e())
        val l1 = i.A
        // The owner's size is packed as two ints, the viewport size as two float bit patterns
        val f = maxOf(0.0f, Float.fromBits(((l shr 32).toInt())) - (l1 shr 32).toInt()) / 2.0f
        val f1 = maxOf(0.0f, Float.fromBits(((l and 4294967295L).toInt())) - (l1 and 4294967295L).toInt()) / 2.0f
        // Packs the first axis into the high 32 bits and the second into the low 32 bits, both as
        // float bit patterns.
        val l2 =
            f1.toRawBits()
                .toLong() and 4294967295L or (f.toRawBits()
                .toLong() shl 32)
        return l2
    }

    override fun b0(size: Long): Float {
        return density.b0(size)
    }

    fun getViewConfig(): z91 {
        val i = layoutOwner
        val c = m71.U(i).C
        return c
    }

    fun scrollAnimate(l: Long, sw1: sw, continuation: ua): Any? {
        // Reuse the caller's frame when its label carries the resume flag
        val frame: s21 =
            if (continuation is s21 && (continuation.j and Int.MIN_VALUE) != 0) {
                continuation.j = continuation.j - Int.MIN_VALUE
                continuation
            } else {
                s21(this, continuation)
            }
        var outcome = frame.h
        val suspended = zl.COROUTINE_SUSPENDED
        val job: q30
        when (frame.j) {
            0 -> {
                f20.F(outcome)
                // A non-positive l resumes any waiting awaitNextDelta caller with f20.k(wm0(l))
                // before the job is launched.
                if (l <= 0L) {
                    frameContinuation?.g(f20.k(wm0(l)))
                }
                val g = m71.E(layoutOwner.u0(), null, t21(l, this, null), 3)
                try {
                    frame.g = g
                    frame.j = 1
                    outcome = sw1.b(this, frame)
                } catch (e: Throwable) {
                    // The launched job gets g.a(be.e) on each exit from labels 0 and 1: after a
                    // throw from the block, after a throw on resumption, and after a normal
                    // result.
                    g.a(be.e)
                    throw e
                }
                if (outcome == suspended) {
                    return suspended
                }
                job = g
            }

            1 -> {
                job = frame.g
                try {
                    f20.F(outcome)
                } catch (e: Throwable) {
                    job.a(be.e)
                    throw e
                }
            }

            else -> {
                j9.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        job.a(be.e)
        return outcome
    }

    override fun e(): pl {
        return context
    }

    fun scrollAnimateCatching(l: Long, sw1: sw, continuation: kl): Any? {
        val frame: u21 =
            if (continuation is u21 && (continuation.i and Int.MIN_VALUE) != 0) {
                continuation.i = continuation.i - Int.MIN_VALUE
                continuation
            } else {
                u21(this, continuation)
            }
        val outcome = frame.g
        when (frame.i) {
            0 -> {
                f20.F(outcome)
                try {
                    frame.i = 1
                    val o = scrollAnimate(l, sw1, frame)
                    return o
                } catch (e: wm0) {
                    return null
                }
            }

            1 -> {
                try {
                    f20.F(outcome)
                    return outcome
                } catch (e: wm0) {
                    return null
                }
            }

            else -> {
                j9.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
    }

    override fun g(result: Any?) {
        val i = layoutOwner
        // layoutOwner.w.j(this) runs under the layoutOwner.x lock before the result reaches
        // resumeContinuation.
        synchronized(i.x) { i.w.j(this) }
        resumeContinuation.g(result)
    }

    override fun i(): Float {
        return density.i()
    }

    override fun k0(value: Float): Long {
        return density.k0(value)
    }

    override fun n(): Float {
        return density.n()
    }

    override fun p0(value: Int): Float {
        return density.p0(value)
    }

    override fun r0(value: Float): Float {
        return density.r0(value)
    }

    override fun s(value: Float): Long {
        return density.s(value)
    }

    override fun u(size: Long): Long {
        return density.u(size)
    }

    override fun w(value: Float): Float {
        // Example: with density.n() at 2.0, w(6.0f) returns 12.0f.
        return density.n() * value
    }
}
