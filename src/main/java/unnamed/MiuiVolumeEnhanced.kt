package unnamed

import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics
import io.github.talnovo.mivolumeenhanced.hook.core.HookLog

object MiuiVolumeEnhanced {
    /** Records a host class the hooks need but can't find; logged the first time only. */
    fun missing(message: String) {
        if (Diagnostics.problem(Diagnostics.State.MISSING, message, null)) {
            HookLog.toLsposed(android.util.Log.WARN, message, null)
        }
    }
}
