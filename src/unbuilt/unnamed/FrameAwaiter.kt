/*
 * Suspends a caller in one of three ways chosen by mode, and also serves as a context element
 * whose key is u1.L. Modes 0 and 1 wrap the continuation in an ee and register a record that holds
 * this ee and the action. They then pass a t6 or j6 that refers to the record to ee1.w and return
 * ee1.s(). The last mode first suspends on the owner's k5.c, then hands the action to the
 * FrameAwaiter held in frameCallback.
 */
package unnamed

import android.view.Choreographer

class FrameAwaiter(val mode: Byte) : nl {
    /**
     * Holds a Choreographer in mode 0, a gp0 in mode 1 and another FrameAwaiter in the last mode.
     * owner is likewise an s6, a ka or a k5.
     */
    var frameCallback: Any? = null
    var owner: Any? = null

    fun awaitFrame(action: ow, continuation: jl): Any? {
        when (mode.toInt()) {
            0 -> {
                val f = owner as s6
                val ee1 = ee(1, g30.q(continuation))
                ee1.u()
                val u = u6()
                u.d = ee1
                u.e = action
                // When the owner's f is this same Choreographer, the record joins f.j under the
                // f.h lock, and f.n is posted only if f.m was false. Several waits made before
                // that flag is reset therefore share one posted callback. Otherwise the record
                // itself is posted to the Choreographer.
                if (b30.j(f.f, frameCallback as Choreographer)) {
                    synchronized(f.h) {
                        f.j.add(u)
                        if (!f.m) {
                            f.m = true
                            f.f.postFrameCallback(f.n)
                        }
                    }
                    ee1.w(t6(0).also {
                        it.f = f
                        it.e = u
                    })
                } else {
                    (frameCallback as Choreographer).postFrameCallback(u)
                    ee1.w(t6(1).also {
                        it.f = this
                        it.e = u
                    })
                }
                val o1 = ee1.s()
                return o1
            }

            1 -> {
                val ee1 = ee(1, g30.q(continuation))
                ee1.u()
                val f = owner as ka
                val md1 = md()
                md1.a = ee1
                md1.b = action
                val fe = f.a(md1, frameCallback as gp0)
                ee1.w(j6(2).also { it.e = fe })
                val o2 = ee1.s()
                return o2
            }

            else -> {
                // Reuse the caller's frame when its label carries the resume flag
                val frame: il0 =
                    if (continuation is il0 && (continuation.j and Int.MIN_VALUE) != 0) {
                        continuation.j = continuation.j - Int.MIN_VALUE
                        continuation
                    } else {
                        il0(this, continuation)
                    }
                val outcome = frame.h
                val suspended = zl.COROUTINE_SUSPENDED
                var pending = action
                when (frame.j) {
                    0 -> {
                        f20.F(outcome)
                        val f = owner as k5
                        // The action is kept in frame.g across the k5.c suspension and restored at
                        // label 1. It is cleared before the final call so that the frame no longer
                        // holds it.
                        frame.g = pending
                        frame.j = 1
                        if (f.c(frame) == suspended) {
                            return suspended
                        }
                    }

                    1 -> {
                        pending = frame.g
                        f20.F(outcome)
                    }

                    2 -> {
                        f20.F(outcome)
                        return outcome
                    }

                    else -> {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val e1 = frameCallback as FrameAwaiter
                frame.g = null
                frame.j = 2
                // The nested call receives this frame already set to label 2, so its result
                // resumes here and label 2 returns that result unchanged.
                val o = e1.awaitFrame(pending, frame)
                return o
            }
        }
    }

    override fun getKey(): ol {
        return u1.L
    }

    override fun i(context: pl): pl {
        return b30.R(this, context)
    }

    override fun j(key: ol): nl? {
        return b30.z(this, key)
    }

    override fun r(operation: sw, initial: Any?): Any? {
        return operation.b(initial, this)
    }

    override fun v(key: ol): pl {
        return b30.K(this, key)
    }
}
