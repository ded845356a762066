/*
 * Routes module log messages into Diagnostics, using the message text as the id, and forwards each
 * to the framework log only the first time Diagnostics sees it. Output is dropped until attach
 * supplies the framework.
 */
package io.github.talnovo.mivolumeenhanced.hook.core

import android.util.Log
import io.github.libxposed.api.XposedInterface

object HookLog {
    @Volatile
    private var framework: XposedInterface? = null

    private fun report(priority: Int, message: String, error: Throwable?) {
        // Log.ERROR maps to FAILED; any other priority, such as WARN, maps to WARNING.
        val level = if (priority == Log.ERROR) Diagnostics.State.FAILED else Diagnostics.State.WARNING
        if (Diagnostics.problem(level, message, error)) {
            toLsposed(priority, message, error)
        }
    }

    fun attach(framework: XposedInterface) {
        this.framework = framework
    }

    internal fun toLsposed(priority: Int, message: String, error: Throwable?) {
        // Exceptions thrown while logging are swallowed, so they never reach the calling hook.
        runCatching { framework?.log(priority, "MiVolumeEnhanced", message, error) }
    }

    fun e(message: String, error: Throwable? = null) = report(Log.ERROR, message, error)

    fun w(message: String, error: Throwable? = null) = report(Log.WARN, message, error)
}
