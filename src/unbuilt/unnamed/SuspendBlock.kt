/*
 * Runs one of twenty-one suspending bodies picked by stateIndex, each driven as a small state
 * machine through j. A call to b builds a fresh instance with h, which copies the captured owner
 * and target, or puts b's first argument into owner for some indices, and then starts that copy by
 * calling j with the unit value. Inside j, the started flag splits each body into a first pass and
 * a resume pass. The first pass does the setup and makes the suspending call. The resume pass runs
 * after that call completes. owner also holds values that must survive a suspension, while target
 * never changes after construction.
 */
package unnamed

import android.content.Context
import android.view.View
import java.util.ArrayList

/**
 * Several suspend lambda bodies merged into one class: [stateIndex] selects the body,
 * [owner] and [target] hold the values it captured.
 */
class SuspendBlock : p21, sw {

    /**
     * Stays false until the first pass of j sets it, just before the suspending call. A later call
     * to j with that call's result then takes the resume path instead of repeating the setup.
     */
    @JvmField
    var started = false

    /**
     * Chosen once per instance and passed on by h to every copy. Indices outside 0..19 become 20
     * in h, and j treats every value it has no case for like 20.
     */
    @JvmField
    val stateIndex: Byte

    /**
     * Mutable because several bodies reuse it. Indices 2 and 8 keep a value in it across a
     * suspension. Indices 5, 6, 14, 16 and 19 read it into a local and set it to null before their
     * suspending call.
     */
    @JvmField
    var owner: Any? = null

    /**
     * Never reassigned after a constructor sets it. Each body casts it to the one type its index
     * expects, so a target of another type fails with ClassCastException in h or j.
     */
    @JvmField
    val target: Any?

    constructor(target: Any?, completion: jl?, stateIndex: Byte) : super(2, completion) {
        // Used by h for indices that take owner from b's argument rather than from a capture.
        // owner stays null until the caller's apply block sets it, or, for index 8, until j stores
        // its own value there.
        this.stateIndex = stateIndex
        this.target = target
    }

    /**
     * Form used when both values are captured, so a copy made by h shares the same owner and
     * target objects, as for indices 0, 7 and 15.
     */
    constructor(owner: Any?, target: Any?, parent: jl?, stateIndex: Byte) : super(2, parent) {
        this.stateIndex = stateIndex
        this.owner = owner
        this.target = target
    }

    /**
     * Always yields index 10, and h routes index 10 back through this constructor.
     */
    constructor(source: sm?, lambda: yi?, parent: jl?) : super(2, parent) {
        this.stateIndex = 10.toByte()
        val priority = pe0.Default
        this.owner = source
        this.target = lambda
    }

    /**
     * p2 becomes the completion and p1 the argument for h. h creates a new instance, so this
     * instance's started flag and owner stay untouched, and j then runs the first pass on that
     * copy. The cast applied to p1 depends on the index, and index 19 passes it through uncast.
     */
    override fun b(p1: Any?, p2: Any?): Any? {
        val unit = d81.a
        return when (stateIndex.toInt()) {
            5 -> h(p2 as jl?, p1 as go0?).let { it as SuspendBlock }.j(unit)
            6 -> h(p2 as jl?, p1 as yt?).let { it as SuspendBlock }.j(unit)
            // The suspended marker is returned even when j returns. This body's j can only suspend
            // or throw.
            12 -> {
                h(p2 as jl?, p1 as yl?).let { it as SuspendBlock }.j(unit)
                zl.COROUTINE_SUSPENDED
            }
            in 0..18 -> h(p2 as jl?, p1 as yl?).let { it as SuspendBlock }.j(unit)
            19 -> h(p2 as jl?, p1).let { it as SuspendBlock }.j(unit)
            else -> h(p2 as jl?, p1 as yl?).let { it as SuspendBlock }.j(unit)
        }
    }

    /**
     * Returns a copy wired to the given completion, with started false. For 2, 5, 6, 14, 16 and 19
     * the copy's owner is param, for 8 it stays null, and for the rest it is this instance's
     * owner. Example: an index-7 instance yields a new index-7 instance with the same qd0 and g01.
     */
    override fun h(completion: jl?, param: Any?): jl = when (stateIndex.toInt()) {
        0 -> SuspendBlock(owner as qd0?, target as cz?, completion, 0.toByte())
        1 -> SuspendBlock(owner as qd0?, target as dz?, completion, 1.toByte())
        2 -> SuspendBlock(target as ln0?, completion, 2.toByte()).apply{ owner = param }
        3 -> SuspendBlock(owner as k7?, target as ks0?, completion, 3.toByte())
        4 -> SuspendBlock(owner as fd?, target as ia?, completion, 4.toByte())
        5 -> SuspendBlock(target as qe?, completion, 5.toByte()).apply{ owner = param as go0? }
        6 -> SuspendBlock(target as se?, completion, 6.toByte()).apply{ owner = param }
        7 -> SuspendBlock(owner as qd0?, target as g01?, completion, 7.toByte())
        8 -> SuspendBlock(target as wi?, completion, 8.toByte())
        9 -> SuspendBlock(owner as aj?, target as Runnable?, completion, 9.toByte())
        10 -> {
            val priority = pe0.Default
            SuspendBlock(owner as sm?, target as yi?, completion)
        }
        11 -> SuspendBlock(owner as yy0?, target as Context?, completion, 11.toByte())
        12 -> SuspendBlock(owner as c11?, target as mc0?, completion, 12.toByte())
        13 -> SuspendBlock(owner as lg0?, target as sw?, completion, 13.toByte())
        14 -> SuspendBlock(target as v2?, completion, 14.toByte()).apply{ owner = param }
        15 -> SuspendBlock(owner as m6?, target as k71?, completion, 15.toByte())
        16 -> SuspendBlock(target as m6?, completion, 16.toByte()).apply{ owner = param }
        17 -> SuspendBlock(owner as sp?, target as kv0?, completion, 17.toByte())
        18 -> SuspendBlock(owner as vy0?, target as b1?, completion, 18.toByte())
        19 -> SuspendBlock(target as yt?, completion, 19.toByte()).apply{ owner = param }
        else -> SuspendBlock(owner as pp0?, target as View?, completion, 20.toByte())
    }

    /**
     * Returns the suspended marker whenever a callee does, so the caller resumes this object later
     * with the callee's result. Otherwise it returns unit, or null after a call to j9.n, j9.c or
     * j9.j.
     */
    override fun j(result: Any?): Any? {
        val unit = d81.a
        when (stateIndex.toInt()) {
            // Delegates to qd0.a with the cz target and this instance as continuation, and passes
            // on its result only when it is the suspended marker.
            0 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                started = true
                if ((owner as qd0).a(target as cz, this) == zl.COROUTINE_SUSPENDED) {
                    return zl.COROUTINE_SUSPENDED
                }

                return unit
            }

            // Same flow as index 0 with a dz target.
            1 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                started = true
                if ((owner as qd0).a(target as dz, this) == zl.COROUTINE_SUSPENDED) {
                    return zl.COROUTINE_SUSPENDED
                }

                return unit
            }

            2 -> {
                val scope = owner as yl?
                val suspended = zl.COROUTINE_SUSPENDED
                // On resume the frame wait has completed. This path first runs the position check
                // that follows the wait inside the loop, then re-enters the loop.
                if (started) {
                    if (!started) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    f20.F(result)
                    val layout = target as ln0
                    val iArr = layout.I
                    if (layout.isAttachedToWindow()) {
                        // layout.I keeps the last known screen position, and o() is called only
                        // when a fresh reading differs. Example: stored [100, 200], new [100,
                        // 240], so num2 differs and o() runs.
                        val num = iArr[0]
                        val num2 = iArr[1]
                        layout.q.getLocationOnScreen(iArr)
                        if (num != iArr[0] || num2 != iArr[1]) {
                            layout.o()
                        }
                    }
                } else {
                    f20.F(result)
                }

                // Re-check the on-screen position once per frame while the scope is active
                while (n4.y(scope)) {
                    // A new callback object is made per frame. scope goes back into owner so the
                    // resume pass can read it again after the suspension.
                    val frameCallback = m0(12.toByte())
                    owner = scope
                    started = true
                    val context = this.e
                    // If the context holds an element under key u1.J, the body stops with null
                    // after j9.c instead of waiting.
                    if (context.j(u1.J) != null) {
                        j9.c()
                        return null
                    }

                    // Waits through the object x10.n returns for this context. A suspension here
                    // resumes at the started branch above.
                    if (x10.n(context).c(frameCallback, this) == suspended) {
                        return suspended
                    }

                    val layout = target as ln0
                    val iArr = layout.I
                    if (layout.isAttachedToWindow()) {
                        val num = iArr[0]
                        val num2 = iArr[1]
                        layout.q.getLocationOnScreen(iArr)
                        if (num != iArr[0] || num2 != iArr[1]) {
                            layout.o()
                        }
                    }
                }
                return unit
            }

            3 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                started = true

                // Same flow as index 0, delegating to k7.a with a ks0 target.
                return if ((owner as k7).a(target as ks0, this) == zl.COROUTINE_SUSPENDED) {
                    return zl.COROUTINE_SUSPENDED
                } else
                    unit
            }

            4 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                started = true

                // Here the call goes through the static b30.m with both captured values.
                return if (b30.m(owner as fd, target as ia, this) == zl.COROUTINE_SUSPENDED) {
                    return zl.COROUTINE_SUSPENDED
                } else
                    unit
            }

            5 -> {
                val scope = owner as go0?
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                val obj = target as qe

                // scope was read into a local above, so clearing owner does not lose the argument
                // handed to qe.d.
                owner = null
                started = true
                return if (obj.d(scope, this) == zl.COROUTINE_SUSPENDED) {
                    return zl.COROUTINE_SUSPENDED
                } else
                    unit
            }

            6 -> {
                val value = owner as yt?
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                val obj = target as se

                // As in index 5, with se.h receiving the value taken from owner.
                owner = null
                started = true
                return if (obj.h(value, this) == zl.COROUTINE_SUSPENDED) {
                    return zl.COROUTINE_SUSPENDED
                } else
                    unit
            }

            7 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                // runner and task are read before the call. The task is put into a pc block, which
                // ix0.k gets together with runner and this instance as continuation.
                val runner = (owner as qd0).a

                val task = target as g01

                val block = pc(1.toByte())
                block.e = task

                started = true
                ix0.k(runner, block, this)
                // The marker is returned without looking at what ix0.k returns. This body
                // therefore suspends on every first pass and finishes with unit on resume.
                return zl.COROUTINE_SUSPENDED
            }

            8 -> {
                val obj = target as wi
                val suspended = zl.COROUTINE_SUSPENDED
                val tZero: up0
                if (started) {
                    if (!started) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // The resume pass takes back the up0 stored in owner on the first pass, which
                    // is the same object given to the vi handler.
                    tZero = owner as up0
                    f20.F(result)
                } else {
                    f20.F(result)
                    // If obj.a() is false, nothing is started and started stays false.
                    if (!obj.a()) {
                        return unit
                    }
                    tZero = up0()
                    val flow = obj.d
                    val progress = pe(obj.e, true)
                    val handler = vi(tZero, null)
                    val request = cu(0.toByte()).apply {
                        e = progress
                        f = handler
                    }
                    // Stored before the suspending call, so the check below sees the same instance
                    // after a resume.
                    owner = tZero
                    started = true
                    if (flow.b(request, this) == suspended) {
                        return suspended
                    }
                }

                // Runs after flow.b finishes, either at once or on resume. If tZero.d is still
                // false, the body reports through j9.n and returns null.
                if (!tZero.d) {
                    j9.n("You must collect the progress flow")
                    return null
                }
                return unit
            }

            9 -> {
                val sheet = owner as aj
                if (started) {
                    if (!started) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the animation call has completed, so control falls through to
                    // setting sheet.c.e and running the Runnable below.
                    f20.F(result)
                } else {
                    f20.F(result)
                    val anim = sheet.f
                    started = true
                    // Animates towards the negated value of anim.c; for example, c = 300f gives
                    // -300f.
                    if (anim.a(0.0f - anim.c, this) == zl.COROUTINE_SUSPENDED) {
                        return zl.COROUTINE_SUSPENDED
                    }
                }

                (sheet.c.e as hk0).setValue(java.lang.Boolean.FALSE)
                (target as Runnable).run()
                return unit
            }

            10 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                val source = owner as sm
                val mutex = source.c
                val receiver = source.b
                // Builds a ve0 from UserInput priority, source's c and b and the lambda, then
                // hands it to n4.r with this instance as continuation.
                val priority = pe0.UserInput
                val lambda = target as yi
                started = true

                return if (n4.r(
                        ve0(priority, mutex, lambda, receiver, null),
                        this
                    ) === zl.COROUTINE_SUSPENDED
                ) zl.COROUTINE_SUSPENDED else unit
            }

            11 -> {
                // Unlike the other cases, the result goes to f20.F before the started check, so
                // both passes call it.
                f20.F(result)
                if (started) {
                    if (!started) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    return unit
                }
                val host = owner as yy0
                // Reads a string resource by numeric id from the captured Context and passes it to
                // yy0.b together with the host.
                val string = (target as Context).getString(2131492999)
                started = true

                return if (yy0.b(host, string, this) === zl.COROUTINE_SUSPENDED) zl.COROUTINE_SUSPENDED else unit
            }

            12 -> {
                if (started) {
                    if (!started) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    f20.F(result)
                } else {
                    f20.F(result)
                    // owner is cast to c11 and typed as xt. flow.a runs with a pc block holding
                    // the mc0 collector.
                    val flow: xt = owner as c11
                    val collector = target as mc0
                    val block = pc(3.toByte())
                    block.e = collector

                    started = true
                    if (flow.a(block, this) === zl.COROUTINE_SUSPENDED) {
                        return zl.COROUTINE_SUSPENDED
                    }
                }
                // Reached whenever flow.a returns without suspending or is resumed. It throws rh,
                // so this body never yields unit.
                throw rh()
            }

            13 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                started = true

                // Calls g on lg0's d with UserInput priority, passing the sw target and this
                // continuation.
                return if ((owner as lg0).d.g(
                        pe0.UserInput,
                        target as sw,
                        this
                    ) === zl.COROUTINE_SUSPENDED
                ) {
                    zl.COROUTINE_SUSPENDED
                } else
                    unit
            }

            14 -> {
                val obj = owner as yl?
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                val handler = target as v2
                // Cleared after the value is in obj, the same pattern as indices 5, 6, 16 and 19.
                owner = null
                started = true

                return if (handler.b(obj, this) === zl.COROUTINE_SUSPENDED) {
                    zl.COROUTINE_SUSPENDED
                } else
                    unit
            }

            15 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                started = true
                // Passes m6's x, 0.0f, the k71 target, null, this continuation and 12 to f7.a as
                // given.
                return if (f7.a((owner as m6).x, java.lang.Float(0.0f), target as k71, null, this, 12) === zl.COROUTINE_SUSPENDED) zl.COROUTINE_SUSPENDED else unit
            }

            16 -> {
                val obj = owner as yl?

                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)

                // A fresh list, yp0 holder and up0 are made on each first pass. They are shared
                // through qr0 with the m6 target and the scope taken from owner.
                val items = ArrayList<Any?>()
                val holder = yp0()
                val tZero = up0()
                val anchored = target as m6
                val runner = anchored.r.a
                val body = qr0().apply {
                    d = tZero
                    e = anchored
                    f = items
                    g = holder
                    h = obj
                }
                owner = null
                started = true
                // Runs body on anchored.r.a and returns the suspended marker whatever ix0.k
                // returns.
                ix0.k(runner, body, this)
                return zl.COROUTINE_SUSPENDED
            }

            17 -> {
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                val node = target as kv0
                // sp.b picks the sign: true gives -1.0f, false gives 1.0f. h91.g combines it with
                // sp.a before node.U.c is called with false.
                val floatValue = if ((owner as sp).b) -1.0f else 1.0f
                started = true
                return if (node.U.c(
                        h91.g(
                            (owner as sp).a,
                            floatValue
                        ),
                        false,
                        this
                    ) === zl.COROUTINE_SUSPENDED
                ) {
                    zl.COROUTINE_SUSPENDED
                } else
                    unit
            }

            18 -> {
                val data = owner as vy0?
                if (started) {
                    if (!started) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    f20.F(result)
                } else {
                    f20.F(result)
                    // A null owner ends the body with unit before started is set, so data cannot
                    // be null on the resume pass.
                    if (data == null) {
                        return unit
                    }
                    val duration = data.a.b
                    val accessibility = target as b1?
                    val value = when (duration.ordinal) {
                        // The duration's ordinal picks a base time: 0 gives 4000, 1 gives 10000
                        // and 2 gives Long.MAX_VALUE. Any other ordinal calls j9.j and returns
                        // null.
                        0 -> 4000L
                        1 -> 10000L
                        2 -> Long.MAX_VALUE
                        else -> {
                            j9.j()
                            return null
                        }
                    }
                    // Keeps Long.MAX_VALUE only when f3.a returns Int.MAX_VALUE.
                    var apply: Long = Long.MAX_VALUE

                    if (accessibility != null) {
                        val manager = accessibility as g3
                        // Only values below Int.MAX_VALUE go to f3.a with the g3's a and 3. For
                        // example, ordinal 1 sends 10000 and uses whatever f3.a returns unless
                        // that is Int.MAX_VALUE, while ordinal 2 skips f3.a and keeps
                        // Long.MAX_VALUE.
                        if (value < 2147483647L) {
                            val recommended = f3.a(manager.a, value.toInt(), 3)
                            if (recommended != Int.MAX_VALUE) {
                                apply = recommended.toLong()
                            }
                        } else {
                            apply = value
                        }
                    } else {
                        apply = value
                    }

                    started = true
                    // ya0.s receives the chosen value and this continuation. A suspension resumes
                    // at the started branch above.
                    if (ya0.s(apply, this) === zl.COROUTINE_SUSPENDED) {
                        return zl.COROUTINE_SUSPENDED
                    }
                }

                val state = data!!.b
                // Once the wait is over, state moves to ez0.Dismissed only if state.t() is an og0;
                // otherwise it is left alone.
                if (state.t() is og0) {
                    state.g(ez0.Dismissed)
                    return unit
                }
                return unit
            }

            19 -> {
                val obj = owner
                if (started) {
                    if (started) {
                        f20.F(result)
                        return unit
                    }
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                f20.F(result)
                val flow = target as yt
                // The argument was read into obj above, so clearing owner still leaves flow.c its
                // value.
                owner = null
                started = true

                return if (flow.c(obj, this) === zl.COROUTINE_SUSPENDED) zl.COROUTINE_SUSPENDED else unit
            }

            else -> {
                // Covers index 20 and every other value. The view tag with that numeric id is
                // cleared on normal completion and on any Throwable from either pass, but only
                // while ic1.a(view) still returns this same recomposer, so a tag now holding
                // another object stays.
                val recomposer = owner as pp0
                val view = target as View
                if (started) {
                    if (!started) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        f20.F(result)
                    } catch (e: Throwable) {
                        // Uses an identity comparison, so an equal but different object does not
                        // clear the tag. The exception is rethrown unchanged.
                        if (ic1.a(view) === recomposer) {
                            view.setTag(2131099691, null)
                        }
                        throw e
                    }
                } else {
                    f20.F(result)
                    try {
                        started = true
                        // started is set inside the try, so a throw from recomposer.B still gets
                        // the tag cleanup.
                        if (recomposer.B(this) === zl.COROUTINE_SUSPENDED) {
                            return zl.COROUTINE_SUSPENDED
                        }
                    } catch (e: Throwable) {
                        if (ic1.a(view) === recomposer) {
                            view.setTag(2131099691, null)
                        }
                        throw e
                    }
                }

                if (ic1.a(view) === recomposer) {
                    view.setTag(2131099691, null)
                    return unit
                }
                return unit
            }
        }
    }
}
