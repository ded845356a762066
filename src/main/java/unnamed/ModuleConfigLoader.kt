package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences

/** The settings app's saved options, with the hook's defaults for what was never saved. */
class ModuleConfigLoader(val context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** The launcher activity-alias whose enabled state hides or shows the icon. */
    val componentName = ComponentName(context, "io.github.talnovo.mivolumeenhanced.Launcher")

    fun load() = OptionValues(
        prefs.getBoolean("anc_row", true),
        prefs.getBoolean("cycle_includes_off", true),
        prefs.getBoolean("island", false),
        prefs.getBoolean("app_volume_entry", true),
        prefs.getString("overflow_placement", null)
            .let { saved -> OverflowPlacement.entries.firstOrNull { it.name == saved } ?: OverflowPlacement.SIDE },
    )
}
