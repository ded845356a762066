package unnamed

import android.net.Uri

/** The processes the module hooks, and where they read the options from. */
object HookScope {
    @JvmField
    val PACKAGES = listOf("com.android.systemui", "com.miui.misound", "com.xiaomi.bluetooth")

    /** The settings app's ConfigProvider (its authority in AndroidManifest.xml). */
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://io.github.talnovo.mivolumeenhanced.config")
}
