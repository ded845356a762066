/*
 * SystemUi builds SystemUI with the module loaded: the test app, a SystemUiContext, the framework,
 * a connected headset service, and a volume dialog that holds the ringer layout. Its init saves
 * the given settings, installs the options and waits until they read back. Only then does it
 * install VolumePanelHooks and inflate the layout, so the hooks start from the saved values. The
 * tests tap and long-press the ANC row, watch the headset service's modes, and call hooked sizing
 * methods through xi.invoke. PluginLocator and Planner are also checked on their own.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui

import android.app.Application
import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.android.bluetooth.ble.app.MiuiHeadsetService
import com.android.systemui.miui.volume.MiuiRingerModeLayout
import com.android.systemui.miui.volume.MiuiVolumeDialogRes
import com.android.systemui.miui.volume.MiuiVolumeDialogView
import com.android.systemui.shared.plugins.PluginInstance
import com.miui.systemui.plugin.PluginInstanceInjector
import io.github.talnovo.mivolumeenhanced.ACTION
import io.github.talnovo.mivolumeenhanced.awaitMain
import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions
import io.github.talnovo.mivolumeenhanced.hook.core.ProcessContext
import io.github.talnovo.mivolumeenhanced.hook.core.framework
import io.github.talnovo.mivolumeenhanced.hook.core.items
import io.github.talnovo.mivolumeenhanced.hook.headset.AncMode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.Headset
import standin.SystemUiContext
import standin.XposedFramework
import java.time.Duration

/**
 * Re-exported so that tests in other packages address the same headset as the harness.
 */
const val ADDRESS = Headset.ADDRESS

/** SystemUI with the module loaded, the settings saved as given, and a headset the service knows (or none). */
class SystemUi(settings: Map<String, Any> = emptyMap(), headset: String? = "Buds", mode: AncMode = AncMode.NOISE_CANCELLING,
               support: String = MiuiHeadsetService.DECLARES_ANC) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val context = SystemUiContext(app)
    val xi: XposedFramework = framework()
    /**
     * The mode is handed to the service as its ordinal, and headsetMode turns it back into an
     * AncMode.
     */
    val service = Headset.connect(app, headset, mode.ordinal, support)
    val dialog = MiuiVolumeDialogView(context)
    val layout = MiuiRingerModeLayout(context)
    val loader: ClassLoader = javaClass.classLoader!!

    init {
        app.getSharedPreferences("settings", 0).edit().apply {
            // Booleans are stored as booleans and every other value as its string, so placements
            // such as SIDE are saved by name.
            settings.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) }
        }.commit()
        ProcessContext.install(xi)
        HookOptions.INSTANCE.install()
        // Waits until each given setting reads back from the options; with an empty map the
        // condition holds at once.
        awaitMain { settings.all { (key, value) -> optionOf(key) == value } }
        // The hooks are installed only after that wait, so they see the saved settings from their
        // first run.
        VolumePanelHooks.install(xi, loader)
        shadowOf(Looper.getMainLooper()).idle()
        // As the inflater does it: the layout finishes inflating before the panel adds it.
        xi.call(layout, "onFinishInflate")
        // The layout is added after inflating, with wrap-content size at the bottom center.
        dialog.addView(layout, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    /**
     * Keys are compared with their option values, the placement by its enum name; any other key
     * makes !! throw.
     */
    private fun optionOf(key: String): Any = HookOptions.INSTANCE.current.let {
        mapOf("anc_row" to it.ancRow, "cycle_includes_off" to it.cycleIncludesOff, "island" to it.island,
            "app_volume_entry" to it.appVolumeEntry, "overflow_placement" to it.overflowPlacement.name)[key]!!
    }

    /**
     * The row is read as the layout's last child, where the hooks are expected to have put it.
     */
    val row get() = layout.getChildAt(layout.childCount - 1) as ImageView
    /**
     * Null while the service holds no mode for the address; otherwise the stored ordinal as an
     * AncMode.
     */
    val headsetMode get() = service.modes[ADDRESS]?.let { AncMode.entries[it] }

    fun tap() {
        val before = service.modes[ADDRESS]
        row.performClick()
        awaitMain {
            // This parses as (mode changed and icon matches) or a toast exists. A tap that only
            // raises a toast, such as with no headset, therefore also ends the wait.
            service.modes[ADDRESS] != before && (row.drawable as? AncIcon)?.mode == headsetMode || ShadowToast.getLatestToast() != null
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class PluginLocatorTest {
    @Test fun findsThePluginLoaderWhenThePluginLoadsAndHooksThePanelOnce() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val xi = framework()
        val inflate = MiuiRingerModeLayout::class.java.getDeclaredMethod("onFinishInflate")
        ProcessContext.install(xi)
        PluginLocator.INSTANCE.install(xi, javaClass.classLoader!!)
        // No plugin class loader is known yet, so the locator records WAITING.
        assertEquals("WAITING", items()["plugin"]!!.getString("state"))

        // Loading a plugin is the trigger: after loadPlugin, the ringer layout's onFinishInflate
        // is hooked.
        xi.call(PluginInstance(app), "loadPlugin")
        assertEquals("volume plugin hooked", items()["plugin"]!!.getString("detail"))
        assertTrue(xi.isHooked(inflate))

        // A second install, with the loader now registered, and two seconds of delayed work must
        // still leave exactly one ringer-inflate hook.
        PluginInstanceInjector.sClassLoaders["miui.systemui.plugin"] = javaClass.classLoader!!
        PluginLocator.INSTANCE.install(xi, javaClass.classLoader!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, xi.ids.count { it.startsWith("mve:ringer-inflate") })
    }
}

@RunWith(RobolectricTestRunner::class)
class AncRowCycleTest {
    @Test fun aTapCyclesNoiseCancellingAndTransparencyWithAnIslandToastAndTheRowGrowsThePanel() {
        // cycle_includes_off false keeps the cycle between noise cancelling and transparency, and
        // island true adds the status-bar toast.
        val ui = SystemUi(mapOf("cycle_includes_off" to false, "island" to true))
        awaitMain { ui.row.visibility == View.VISIBLE }
        ui.tap()
        assertEquals(AncMode.TRANSPARENCY, ui.headsetMode)
        // The status-bar toast comes through posted work, so it is awaited.
        awaitMain { ui.context.statusBar.shown.isNotEmpty() }
        val toast = JSONObject(ui.context.statusBar.shown.single().getString("param")!!)
        assertEquals("Transparency on", toast.getJSONObject("right").getJSONObject("textParams").getString("text"))
        val icon = toast.getJSONObject("left").getJSONObject("iconParams").getString("iconResName")
        // getIdentifier returns 0 for an unknown name, so a nonzero id means the icon names a
        // drawable in the package.
        assertTrue(ui.app.resources.getIdentifier(icon, "drawable", ui.app.packageName) != 0)
        ui.tap()
        assertEquals(AncMode.NOISE_CANCELLING, ui.headsetMode)

        // The headset service's binding dies: it is released and bound again, and a tap still switches.
        val connection = shadowOf(ui.app).boundServiceConnections.single()
        connection.onBindingDied(ComponentName("com.xiaomi.bluetooth", "MiuiHeadsetService"))
        // The dead binding is unbound first and then bound again; the wait covers the rebind and
        // the row reappearing.
        assertTrue(connection in shadowOf(ui.app).unboundServiceConnections)
        awaitMain { connection in shadowOf(ui.app).boundServiceConnections && ui.row.visibility == View.VISIBLE }
        ui.tap()
        assertEquals(AncMode.TRANSPARENCY, ui.headsetMode)

        val height = MiuiVolumeDialogRes::class.java.getDeclaredMethod("getHeight", android.content.Context::class.java,
            Boolean::class.java, Boolean::class.java)
        val base = MiuiVolumeDialogRes.getHeight(ui.context, false, true)
        // The hooked getHeight adds the row's layout height to the original result for the same
        // arguments.
        assertEquals(base + ui.row.layoutParams.height, ui.xi.invoke(height, null, ui.context, false, true))
    }
}

@RunWith(RobolectricTestRunner::class)
class AncRowCycleOffTest {
    @Test fun withOffInTheCycleTransparencyGoesOffWithoutAToastAndALongPressDisconnects() {
        // Starting from transparency with off in the cycle, one tap goes to OFF.
        val ui = SystemUi(mapOf("cycle_includes_off" to true), mode = AncMode.TRANSPARENCY)
        awaitMain { ui.row.visibility == View.VISIBLE }
        ui.tap()
        assertEquals(AncMode.OFF, ui.headsetMode)
        // No status-bar toast is shown for this switch.
        assertEquals(emptyList<Bundle>(), ui.context.statusBar.shown)

        // Robolectric's Bluetooth stack refuses the disconnect, so the device's answer is what shows.
        ui.row.performLongClick()
        awaitMain { ShadowToast.getLatestToast() != null }
        // The failure is recorded as a diagnostics item and shown to the user as a plain toast.
        assertTrue(items()["disconnect failed"]!!.getString("detail").startsWith("IllegalStateException: disconnect returned"))
        assertEquals("Could not disconnect the headset", ShadowToast.getTextOfLatestToast())
    }
}

@RunWith(RobolectricTestRunner::class)
class AncRowWithoutHeadsetTest {
    @Test fun withNoHeadsetTheRowIsHiddenAndATapLeavesTheModeOff() {
        val ui = SystemUi(headset = null)
        // With no headset, tap() ends on the toast branch of its wait.
        ui.tap()
        assertEquals("No compatible headset connected", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, ui.row.visibility)
        // forPanel(false) gives null while there is no headset to show.
        assertEquals(null, AncRow.forPanel(false))
    }
}

@RunWith(RobolectricTestRunner::class)
class AncRowTurnedOffTest {
    @Test fun withTheRowTurnedOffItStaysHidden() {
        val ui = SystemUi(mapOf("anc_row" to false))
        // The anc item appears once the row has checked the setting.
        awaitMain { "anc" in items() }
        // A second of idle time runs any delayed show, so GONE is checked after the point where it
        // would have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("turned off in settings", items()["anc"]!!.getString("detail"))
        assertEquals(View.GONE, ui.row.visibility)
    }
}

@RunWith(RobolectricTestRunner::class)
class PanelPlacementTest {
    private val marginTop = MiuiVolumeDialogRes::class.java.getDeclaredMethod("getMarginTop", android.content.Context::class.java,
        Boolean::class.java, Boolean::class.java, Int::class.java, Int::class.java)

    /**
     * A wide, low screen of 900 by 300 dp, so the panel does not fit and the SIDE placement
     * applies.
     */
    @Test @Config(qualifiers = "w900dp-h300dp")
    fun aPanelThatDoesNotFitPutsTheRowOnTheSideAndLiftsTheCollapsedPanelForTheEntry() {
        val ui = SystemUi(mapOf("overflow_placement" to "SIDE"))
        // The state is recorded before it reaches the row on the main thread: both are awaited.
        awaitMain { "anc" in items() && items()["anc"]!!.getString("state") == "OK" && AncRow.forPanel(false) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, ui.row.visibility)
        // With SIDE placement, the row in the ringer layout stays hidden and a separate icon is
        // added as the dialog's last child.
        val side = (ui.dialog.getChildAt(ui.dialog.childCount - 1) as ImageView)
        assertEquals(View.VISIBLE, side.visibility)
        assertTrue(side.drawable is AncIcon)

        // The lift is the height the app volume entry reserves in a collapsed panel.
        val lift = AppVolumeEntry.reservedHeight(ui.context, false)
        // With the fourth argument false and inputs 600 and 200, the hooked result is 200 minus
        // the lift; with 260 it is 0, and with 180 it is -10.
        assertEquals(200 - lift, ui.xi.invoke(marginTop, null, ui.context, false, false, 600, 200))
        assertEquals(0, ui.xi.invoke(marginTop, null, ui.context, false, false, 260, 200))
        assertEquals(-10, ui.xi.invoke(marginTop, null, ui.context, false, false, 180, 200))
        // With the fourth argument true, the result stays 200 and no lift is taken off.
        assertEquals(200, ui.xi.invoke(marginTop, null, ui.context, false, true, 600, 200))
    }

    @Test @Config(qualifiers = "w900dp-h320dp")
    fun withHiddenPlacementThePlannerHidesWhatDoesNotFit() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // HIDDEN is saved before the options load, and the wait below confirms that it arrived.
        app.getSharedPreferences("settings", 0).edit().putString("overflow_placement", "HIDDEN").commit()
        ProcessContext.install(framework())
        HookOptions.INSTANCE.install()
        awaitMain { HookOptions.INSTANCE.current.overflowPlacement.name == "HIDDEN" }
        // Planner is given the getHeight method before any plan is asked for.
        Planner.INSTANCE.attach(MiuiVolumeDialogRes::class.java.getDeclaredMethod("getHeight", android.content.Context::class.java,
            Boolean::class.java, Boolean::class.java))
        // On this 320 dp tall screen, as the last two arguments grow from 0, 0 to 100, 0 to 100,
        // 20, the plan goes from both PANEL, to the second spot HIDDEN, to both HIDDEN.
        assertEquals(Plan(Spot.PANEL, Spot.HIDDEN), Planner.INSTANCE.plan(app, false, 100, 0))
        assertEquals(Plan(Spot.HIDDEN, Spot.HIDDEN), Planner.INSTANCE.plan(app, false, 100, 20))
        assertEquals(Plan(Spot.PANEL, Spot.PANEL), Planner.INSTANCE.plan(app, false, 0, 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class AppVolumeEntryTest {
    @Test fun theEntryJoinsThePanelWhenShownAndATapAsksMiSoundToExpandOverThePanel() {
        val ui = SystemUi(headset = null)
        // Measured and laid out at 200 by 400, so the panel has bounds to report.
        ui.dialog.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        ui.dialog.layout(0, 0, 200, 400)
        System.gc() // the entry, not yet in the panel, must outlive a collection
        // showH is where the entry joins the dialog as its last child.
        ui.xi.call(ui.dialog, "showH", Runnable {})
        val entry = ui.dialog.getChildAt(ui.dialog.childCount - 1) as ImageView
        assertEquals(View.VISIBLE, entry.visibility)
        // Once the entry is in, the ringer layout is laid out shorter than the 400 px panel.
        assertTrue(ui.layout.height < 400)
        assertTrue(entry.drawable is EqualizerIcon)

        entry.performClick()
        val expand = shadowOf(ui.app).broadcastIntents.last()
        assertEquals(ACTION + "EXPAND_APP_VOLUME", expand.action)
        assertEquals("com.miui.misound", expand.`package`)
        // bar_bounds match the dialog's layout of 0, 0, 200, 400, and the style bundle carries the
        // same keys the MiSound expand test sends.
        assertEquals(listOf(0, 0, 200, 400), expand.getIntArrayExtra("bar_bounds")!!.toList())
        assertEquals(0, expand.getIntExtra("bar_rotation", -1))
        val style = expand.getBundleExtra("slider_style")!!
        // The radius comes from VolumeColumnRes.getRadius for the same context.
        assertEquals(com.android.systemui.miui.volume.VolumeColumnRes.getRadius(ui.context, true, true), style.getInt("radius"))
        assertTrue(style.containsKey("track_color") && style.containsKey("fill_color") && style.containsKey("advanced"))

        // dismissH sets the entry back to GONE.
        ui.xi.call(ui.dialog, "dismissH", false, Runnable {})
        assertEquals(View.GONE, entry.visibility)
    }
}
