/*
 * Finds a method by name and parameter types among the classes from target.hierarchy(), makes it
 * accessible and caches it for the last class seen. The single cache slot means alternating
 * classes force a new search each time. invoke reports whether a call happened, call returns its
 * result, and invokeQuietly turns a missing method or an exception into a warning.
 */
package io.github.talnovo.mivolumeenhanced.hook.core

import java.lang.reflect.Method

class MethodRef(private val name: String, private vararg val parameterTypes: Class<*>) {
    @Volatile
    private var entry: Entry? = null

    private class Entry(val owner: Class<*>, val method: Method?)

    fun resolve(target: Class<*>): Method? {
        /**
         * Matches by class identity. A null method is cached too, so a missing method is not
         * searched again for the same class.
         */
        entry?.takeIf { it.owner === target }?.let { return it.method }
        val method = target.hierarchy().firstNotNullOfOrNull {
            runCatching { it.getDeclaredMethod(name, *parameterTypes) }.getOrNull()
        }?.also { it.isAccessible = true }
        entry = Entry(target, method)
        return method
    }

    operator fun invoke(target: Any?, vararg args: Any?): Boolean = target?.let { owner ->
        resolve(owner.javaClass)?.let { it.invoke(owner, *args); true }
    } == true

    /**
     * Returns null alike for a null target, a missing method and a void or null-returning method.
     */
    fun call(target: Any?, vararg args: Any?): Any? = target?.let { owner ->
        resolve(owner.javaClass)?.invoke(owner, *args)
    }

    fun invokeQuietly(target: Any?, vararg args: Any?) {
        runCatching {
            if (!invoke(target, *args)) {
                HookLog.w("$name is missing on ${target?.javaClass?.name}")
            }
        }.onFailure { error ->
            HookLog.w("$name failed", error)
        }
    }
}
