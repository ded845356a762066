/*
 * Runs one of five resumable suspend bodies, chosen by kind, on the objects held in target and
 * argument. b makes a fresh copy through h and starts it by calling j with d81.a. j then advances
 * a state machine in which state records where to resume, and it returns zl.COROUTINE_SUSPENDED
 * whenever an inner call suspends so that the caller calls j again with that call's result. Kind 0
 * scrolls a ScrollableNode and kind 1 hands a pc request to dp0.a. Kind 2 builds a message, passes
 * it to yy0.b, waits, then calls mu0.b. Kind 3 feeds items from indication.l into indication.g in
 * a loop, and any other kind waits on a w01 before calling yn0.b.
 */
package unnamed

import android.content.Context

/**
 * The real types of target and argument depend on kind and are checked only by the casts in h and
 * j, so a mismatched pair fails with ClassCastException. Any kind other than 0 to 3 takes the last
 * branch of both h and j.
 */
class ErrorToast(
    var target: Any?,
    val argument: Any?,
    completion: jl?,
    val kind: Byte,
) : p21(2, completion), sw {
    /**
     * State 0 means first entry. Before each suspending call, the body sets state to the label of
     * the step that follows it. A label the current kind does not expect goes to j9.n with the
     * resume-before-invoke message, and j returns null.
     */
    var state: Byte = 0

    constructor(indication: yc0, completion: jl?) : this(null, indication, completion, 3)

    override fun b(scope: Any?, continuation: Any?): Any? {
        return (h(continuation as jl, scope) as ErrorToast).j(d81.a)
    }

    /**
     * Every kind except 3 copies target and argument and ignores value. Kind 3 takes value as its
     * target, so the scope passed to b is what its loop checks.
     */
    override fun h(completion: jl, value: Any?): jl {
        return when (kind.toInt()) {
            0 -> ErrorToast(target as ScrollableNode, argument as sp, completion, 0)
            1 -> ErrorToast(target as dp0, argument as he0, completion, 1)
            2 -> ErrorToast(target as yy0, argument as Context, completion, 2)
            3 -> ErrorToast(argument as yc0, completion).also {
                it.target = value
            }

            else -> ErrorToast(target as w01, argument as yn0, completion, 4)
        }
    }

    override fun j(result: Any?): Any? {
        val done = d81.a
        val suspended = zl.COROUTINE_SUSPENDED
        when (kind.toInt()) {
            0 -> {
                val node = target as ScrollableNode
                val label = state.toInt()
                if (label != 0) {
                    if (label != 1 && label != 2) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    f20.F(result)
                    return done
                }
                f20.F(result)
                // The sign factor is -1.0f only when isRtlHorizontal is true, which mirrors the
                // direction. It is passed with the sp's a to h91.g. A Vertical node then takes
                // h91.d of the result, and any other orientation takes h91.c.
                val velocity = h91.g((argument as sp).a, if (node.isRtlHorizontal()) -1.0f else 1.0f)
                val delta = if (node.t == zi0.Vertical) h91.d(velocity) else h91.c(velocity)
                // State is set before the call so that, if animateScrollBy suspends, the next j
                // call takes the finished branch instead of scrolling again.
                state = 1
                if (node.animateScrollBy(delta, this) == suspended) {
                    return suspended
                }
                return done
            }

            1 -> {
                val handler = argument as he0
                val receiver = target as dp0
                val label = state.toInt()
                if (label != 0) {
                    if (label != 1 && label != 2) {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    f20.F(result)
                    return done
                }
                f20.F(result)
                // The request is a pc of variant 2 that carries the handler in e. j returns
                // suspended after receiver.a without looking at its return value, so this kind
                // finishes only when j is called again with state 1.
                val request = pc(2.toByte())
                request.e = handler
                state = 1
                receiver.a(request, this)
                return suspended
            }

            2 -> {
                val context = argument as Context
                f20.F(result)
                val label = state.toInt()
                // Labels run in order. State 0 calls m71.g0. State 1 builds the message from its
                // is0 result and calls yy0.b. State 2 follows yy0.b. State 3 follows ya0.s with
                // 3000L. Each step falls into the next one when nothing suspends.
                if (label == 0 || label == 1) {
                    val outcome =
                        if (label == 0) {
                            state = 1
                            val computed = m71.g0(
                                bn.f,
                                p6(2, null, 2.toByte()),
                                this
                            )
                            if (computed == suspended) {
                                return suspended
                            }
                            computed
                        } else {
                            result
                        }
                    val text = buildMessage(context, outcome as is0)
                    state = 2
                    if (yy0.b(target as yy0, text, this) == suspended) {
                        return suspended
                    }
                } else if (label == 3) {
                    mu0.b(context)
                    return done
                } else if (label != 2) {
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                state = 3
                if (ya0.s(3000L, this) == suspended) {
                    return suspended
                }
                mu0.b(context)
                return done
            }

            3 -> {
                val indication = argument as yc0
                val scope = target as yl
                val label = state.toInt()
                // Label 1 resumes with an item from indication.l.o, and labels 0 and 2 first check
                // t30.F on the scope's context. When that check fails, indication.m is cleared and
                // the loop ends.
                if (label != 0 && label != 1 && label != 2) {
                    j9.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    f20.F(result)
                }
                try {
                    var received: Any?
                    if (label == 1) {
                        f20.F(result)
                        received = result
                    } else {
                        if (label == 2) {
                            f20.F(result)
                        }
                        if (!t30.F(scope.f())) {
                            indication.m = null
                            return done
                        }
                        target = scope
                        state = 1
                        received = indication.l.o(this)
                        if (received == suspended) {
                            return suspended
                        }
                    }
                    // Handle each received item until the scope is no longer active
                    while (true) {
                        val item = received as uc0
                        val radius = indication.f.w(6.0f)
                        val width = indication.f.w(1.0f)
                        target = scope
                        state = 2
                        if (indication.g(item, radius, width, this) == suspended) {
                            return suspended
                        }
                        if (!t30.F(scope.f())) {
                            indication.m = null
                            return done
                        }
                        target = scope
                        state = 1
                        received = indication.l.o(this)
                        if (received == suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    // Any throw from receiving or handling also clears indication.m before it
                    // propagates, so m is null after a throw just as after the two normal exits.
                    indication.m = null
                    throw e
                }
            }

            else -> {
                // State 0 calls job.y and state 1 resumes after it. Both then call next.b with
                // state 2, and state 2 resumes after next.b and finishes.
                when (state.toInt()) {
                    0 -> {
                        f20.F(result)
                        val job: x30 = target as w01
                        state = 1
                        if (job.y(this) == suspended) {
                            return suspended
                        }
                    }

                    1 -> {
                        f20.F(result)
                    }

                    2 -> {
                        f20.F(result)
                        return done
                    }

                    else -> {
                        j9.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val next = argument as yn0
                state = 2
                if (next.b(this) == suspended) {
                    return suspended
                }
                return done
            }
        }
    }

    /**
     * Returns one fixed string resource when result equals hs0.a. Any other result that is not a
     * gs0 goes to j20.z, and then a NullPointerException is thrown.
     */
    private fun buildMessage(context: Context, result: is0): String {
        if (b30.j(result, hs0.a)) {
            return context.getString(2131492991)
        }
        if (result !is gs0) {
            j20.z(result)
            throw NullPointerException()
        }
        // Each part is null when its list is empty. Otherwise the list goes through ng.a0 with a
        // ja0 that holds the context in e (variant 0 for a, variant 1 for b), and that output
        // fills the resource string's argument.
        val part1 =
            if (result.a.isNotEmpty()) context.getString(
                2131492990,
                ng.a0(result.a, null, null, null, ja0(0.toByte()).also { it.e = context }, 31)
            ) else null
        val part2 =
            if (result.b.isNotEmpty()) context.getString(
                2131492992,
                ng.a0(result.b, null, null, null, ja0(1.toByte()).also { it.e = context }, 31)
            ) else null
        return ng.a0(
            y9.Z(
                arrayOf(part1, part2)
            ), "\n", null, null, null, 62
        )
    }
}
