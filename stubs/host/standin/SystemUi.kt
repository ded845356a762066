// Stand-in for SystemUI's process context (SystemUI can't be had here): MIUI's status bar service
// with setStatus, which ModeIsland posts its strong toast to.
package standin

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle

class SystemUiContext(base: Context) : ContextWrapper(base) {
    val statusBar = MiuiStatusBar()

    override fun getApplicationContext() = this

    override fun getSystemService(name: String): Any? = if (name == "statusbar") statusBar else super.getSystemService(name)
}

/** MIUI's StatusBarManager: setStatus shows what it is given; here it keeps it. */
class MiuiStatusBar {
    val shown = ArrayList<Bundle>()

    fun setStatus(what: Int, action: String, extras: Bundle) {
        if (what == 1 && action == "strong_toast_action") shown += extras
    }
}
