package io.github.talnovo.mivolumeenhanced.hook.core

import android.app.Application
import android.app.Instrumentation
import android.content.Context
import android.os.Handler
import android.os.Looper
import io.github.libxposed.api.XposedInterface

/**
 * The hooked process's Application context. The module is loaded before the Application exists,
 * so blocks wait in a queue and run once, on the main thread, when it is created; a block added
 * after that runs at once.
 */
object ProcessContext {
    val main = Handler(Looper.getMainLooper())

    @Volatile
    private var context: Context? = null
    private val pending = ArrayList<(Context) -> Unit>()

    fun install(xi: XposedInterface) {
        context = null
        val current = runCatching {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        }.getOrNull()
        if (current != null) return ready(current)
        runCatching {
            val onCreate = Instrumentation::class.java.getDeclaredMethod("callApplicationOnCreate", Application::class.java)
            xi.before(onCreate, "process-context") { chain -> ready(chain.getArg(0) as Context) }
        }.onFailure { Diagnostics.failed("context", it) }
    }

    fun whenReady(block: (Context) -> Unit) {
        val ready = synchronized(this) { context ?: return run { pending += block } }
        block(ready)
    }

    private fun ready(app: Context) {
        val blocks = synchronized(this) {
            if (context != null) return
            context = app
            pending.toList().also { pending.clear() }
        }
        main.post { blocks.forEach { it(app) } }
    }
}
