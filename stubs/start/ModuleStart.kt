package io.github.talnovo.mivolumeenhanced

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiBluetoothContentProvider
import com.android.systemui.miui.volume.MiuiRingerModeLayout
import com.android.systemui.miui.volume.MiuiVolumeDialogView
import com.android.systemui.miui.volume.VolumeShowHideAnimator
import com.miui.misound.playervolume.a
import com.miui.systemui.plugin.PluginInstanceInjector
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.Headset
import standin.SystemUiContext
import standin.XposedFramework
import java.io.File
import java.time.Duration

/*
 * The README's "Start the module in the stand-in host": the Xposed framework's part and no more.
 * Each class is one process (a JVM of its own): the framework loads HookEntry from
 * META-INF/xposed/java_init.list, the process becomes ready with its stand-in host classes, the
 * host makes its own calls that the hooks wait for, and the Diagnostics report Heartbeat sends the
 * settings app is printed. Not tests: run them with -Dtest='ModuleStart*'.
 */

private val app get() = ApplicationProvider.getApplicationContext<Application>()
private val loader get() = XposedFramework::class.java.classLoader!!

private fun idle(ms: Long = 0) {
    Thread.sleep(ms)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/** The framework loads the module into [process], then asks it as the settings app does: PING, and its PONG's report. */
private fun start(process: String, host: (XposedFramework) -> Unit) {
    val xi = XposedFramework.load()
    xi.packageReady(process, loader)
    idle()
    host(xi)
    idle(500)
    app.sendBroadcast(Intent("io.github.talnovo.mivolumeenhanced.action.PING").putExtra("nonce", 1L))
    idle()
    val pong = shadowOf(app).broadcastIntents.last { it.action!!.endsWith(".PONG") }
    println("=== $process reports:\n" + JSONObject(pong.getStringExtra("report")!!).toString(2))
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ModuleStartSystemUi {
    @Test fun start() = start("com.android.systemui") { xi ->
        // SystemUI's volume plugin is loaded, a headset in noise cancelling is connected, and the
        // panel is inflated and shown.
        PluginInstanceInjector.sClassLoaders["miui.systemui.plugin"] = loader
        Headset.connect(app, "Buds", 1)
        idle(600)
        val context = SystemUiContext(app)
        val dialog = MiuiVolumeDialogView(context)
        val ringer = MiuiRingerModeLayout(context)
        xi.call(ringer, "onFinishInflate")
        dialog.addView(ringer, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        xi.call(VolumeShowHideAnimator(), "initView", dialog, ringer, ringer)
        xi.call(dialog, "showH", Runnable {})
        repeat(10) { idle(100) }
        val (width, height) = Pair(context.resources.displayMetrics.density * 96, context.resources.displayMetrics.density * 560)
        dialog.measure(View.MeasureSpec.makeMeasureSpec(width.toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height.toInt(), View.MeasureSpec.EXACTLY))
        dialog.layout(0, 0, width.toInt(), height.toInt())
        xi.call(dialog, "showH", Runnable {})
        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        dialog.draw(Canvas(bitmap))
        val png = File("target/volume-panel.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Picture of the volume panel: $png")
    }
}

@RunWith(RobolectricTestRunner::class)
class ModuleStartMiSound {
    @Test fun start() = start("com.miui.misound") { xi ->
        // An app plays; MiSound makes its controller, and SystemUI's entry asks for the card.
        val sessions = app.getSystemService(MediaSessionManager::class.java)
        shadowOf(sessions).addController(MediaController(app, MediaSession(app, "player").sessionToken))
        val misound = object : ContextWrapper(app) {
            override fun getPackageName() = "com.miui.misound"
        }
        xi.call(xi.invoke(a::class.java.getDeclaredConstructor(Context::class.java), null, misound)!!, "n")
        val look = Bundle().apply {
            putBoolean("advanced", false)
            putInt("radius", 40)
            putInt("track_color", 0x40E3E3E3)
            putInt("fill_color", -1)
        }
        app.sendBroadcast(Intent("io.github.talnovo.mivolumeenhanced.action.EXPAND_APP_VOLUME")
            .putExtra("bar_bounds", intArrayOf(560, 300, 680, 1000)).putExtra("bar_rotation", 0).putExtra("slider_style", look))
    }
}

@RunWith(RobolectricTestRunner::class)
class ModuleStartBluetooth {
    @Test fun start() = start("com.xiaomi.bluetooth") { xi ->
        // SystemUI reads the headset provider; the OPPO pods app reports a mode.
        val check = MiuiBluetoothContentProvider::class.java.getDeclaredMethod("checkCallerPermission", Context::class.java, String::class.java)
        for (caller in listOf("com.android.systemui", "com.example.other")) {
            println("checkCallerPermission($caller) = ${xi.invoke(check, null, app, caller)}")
        }
        app.sendBroadcast(Intent("chen.action.oppopods.pods_anc_select").putExtra("status", 2).putExtra("address", Headset.ADDRESS))
    }
}
