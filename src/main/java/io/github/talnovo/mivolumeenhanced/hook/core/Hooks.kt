@file:JvmName("HooksKt")

package io.github.talnovo.mivolumeenhanced.hook.core

import io.github.libxposed.api.XposedInterface
import java.lang.reflect.Executable

/**
 * Hook registration helpers. They wrap a callback into the hook-interceptor shape, and every hook
 * gets an id prefixed with "mve:".
 */

// A null or non-Boolean argument reads as false.
fun XposedInterface.Chain.boolArg(index: Int): Boolean = getArg(index) == true

fun loaderId(base: String, loader: ClassLoader?): String =
    base + '@' + Integer.toHexString(System.identityHashCode(loader))

fun overloadId(base: String, executable: Executable): String =
    base + '#' + Integer.toHexString(executable.toGenericString().hashCode())

fun XposedInterface.after(
    executable: Executable,
    base: String,
    block: (XposedInterface.Chain, Any?) -> Unit,
): XposedInterface.HookHandle = hook(executable).setId("mve:$base").intercept { chain ->
    val result = chain.proceed()
    block(chain, result)
    result
}

fun XposedInterface.around(
    executable: Executable,
    base: String,
    block: (XposedInterface.Chain) -> Any?,
): XposedInterface.HookHandle = hook(executable).setId("mve:$base").intercept { chain -> block(chain) }

fun XposedInterface.before(
    executable: Executable,
    base: String,
    block: (XposedInterface.Chain) -> Unit,
): XposedInterface.HookHandle = hook(executable).setId("mve:$base").intercept { chain ->
    block(chain)
    chain.proceed()
}
