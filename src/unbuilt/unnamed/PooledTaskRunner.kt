/*
 * Runs block with argument while holding the pool's lock, with a new re0 registered in the pool,
 * and then unregisters the job and unlocks. State 0 builds the job from the context element under
 * u1.K, registers it and calls lock.d. State 1 resumes after the lock and calls block, and state 2
 * resumes after block. Both block's completion and its failure end in the shared release code at
 * the bottom.
 */
package unnamed

class PooledTaskRunner(
    val owner: pe0,
    val pool: we0,
    val block: sw,
    val argument: Any?,
    completion: jl?,
) : p21(2, completion), sw {
    var job: re0? = null
    var mutex: ze0? = null
    /**
     * These fields keep locals across suspension. previousPool holds block while waiting for the
     * lock, and holds the pool once block is running.
     */
    var previousPool: Any? = null
    var value: Any? = null
    var activePool: we0? = null
    var state: Byte = 0
    var coroutineScope: Any? = null

    override fun b(scope: Any?, continuation: Any?): Any? {
        return (h(continuation as jl, scope) as PooledTaskRunner).j(d81.a)
    }

    override fun h(completion: jl, scope: Any?): jl {
        val ve = PooledTaskRunner(owner, pool, block, argument, completion)
        ve.coroutineScope = scope
        return ve
    }

    override fun j(result: Any?): Any? {
        val scope = coroutineScope as yl
        val suspended = zl.COROUTINE_SUSPENDED
        val activeJob: re0?
        val lock: ze0
        val currentPool: we0
        var outcome: Any? = result
        var failure: Throwable? = null
        when (state.toInt()) {
            0, 1 -> {
                val task: sw
                val input: Any?
                if (state.toInt() == 0) {
                    f20.F(result)
                    // The !! throws NullPointerException when the scope's context has no u1.K
                    // element.
                    val element = scope.f().j(u1.K)!!
                    val parent = element as q30
                    activeJob = re0(owner, parent)
                    currentPool = pool
                    currentPool.a(activeJob)
                    lock = currentPool.b
                    coroutineScope = null
                    job = activeJob
                    mutex = lock
                    task = block
                    previousPool = task
                    input = argument
                    value = input
                    activePool = currentPool
                    state = 1
                    if (lock.d(this) == suspended) {
                        return suspended
                    }
                } else {
                    currentPool = activePool!!
                    input = value
                    task = previousPool as sw
                    lock = mutex!!
                    activeJob = job
                    f20.F(result)
                }
                try {
                    coroutineScope = null
                    job = activeJob
                    mutex = lock
                    previousPool = currentPool
                    value = null
                    activePool = null
                    state = 2
                    outcome = task.b(input, this)
                } catch (e: Throwable) {
                    failure = e
                }
                // A thrown exception is kept in failure rather than rethrown, so that the release
                // below still runs.
                if (failure == null && outcome == suspended) {
                    return suspended
                }
            }

            2 -> {
                currentPool = previousPool as we0
                lock = mutex!!
                activeJob = job
                try {
                    f20.F(result)
                } catch (e: Throwable) {
                    failure = e
                }
            }

            else -> {
                j9.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Release the pool slot and the lock whether the task finished or failed
        try {
            // compareAndSet clears pool.a only if it still holds this run's job, so a job
            // registered by another run since then is kept. lock.f(null) runs even if this step
            // throws.
            currentPool.a.compareAndSet(activeJob, null)
        } catch (e: Throwable) {
            lock.f(null)
            throw e
        }
        lock.f(null)
        // failure is rethrown only after the lock is released; otherwise the result of block is
        // returned.
        if (failure != null) {
            throw failure
        }
        return outcome
    }
}
