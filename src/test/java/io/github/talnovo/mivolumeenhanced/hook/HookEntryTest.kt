/*
 * Loads the module through XposedFramework.load(), feeds it packageReady calls, and reads back
 * what got installed from two places: the Diagnostics report through items(), and the hook ids the
 * framework records in xi.ids. The first test sends three packages to one loaded instance. The
 * second test loads a fresh instance for each package, so each package there is the first in-scope
 * one its instance sees. Work posted from other threads reaches the main looper, so each check
 * first idles it or waits with awaitMain.
 */
package io.github.talnovo.mivolumeenhanced.hook

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.miui.misound.playervolume.a
import io.github.talnovo.mivolumeenhanced.ACTION
import io.github.talnovo.mivolumeenhanced.awaitMain
import io.github.talnovo.mivolumeenhanced.hook.core.items
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.XposedFramework

/**
 * Every packageReady gets the test's own class loader, so the classes the hooks look up come from
 * the test classpath.
 */
private val loader get() = HookEntryTest::class.java.classLoader!!

@RunWith(RobolectricTestRunner::class)
class HookEntryTest {
    @Test fun onlyTheFirstScopePackageInstallsAndBluetoothGoesWithoutOptions() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The island setting is saved so that an options load would find a value; the expected key
        // list below shows that no options item appears for the Bluetooth package.
        app.getSharedPreferences("settings", 0).edit().putBoolean("island", true).commit()
        val xi = XposedFramework.load()
        // A package outside the scope gives no report items and no hook ids.
        xi.packageReady("com.example", loader)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptySet<String>(), items().keys)
        assertEquals(emptyList<String>(), xi.ids)

        xi.packageReady("com.xiaomi.bluetooth", loader)
        // It arrives after the Bluetooth package on the same instance and adds nothing: the scope
        // detail stays the Bluetooth package, and no plugin or options item appears.
        xi.packageReady("com.android.systemui", loader)
        // Gives work on other threads time to post to the main looper before it is idled.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // associateBy keeps the report's order, so this also checks that scope is listed first.
        assertEquals(listOf("scope", "bt_airpods", "bt_oppo"), items().keys.toList())
        assertEquals("com.xiaomi.bluetooth", items()["scope"]!!.getString("detail"))
        assertEquals(listOf("mve:bt:airpods-caller", "mve:bt:airpods-signature"), xi.ids.filter { it.startsWith("mve:bt") })
        // single() fails on a second broadcast, so exactly one HOOK_ALIVE heartbeat went out.
        assertEquals(ACTION + "HOOK_ALIVE", shadowOf(app).broadcastIntents.single().action)
    }
}

@RunWith(RobolectricTestRunner::class)
class HookEntryPackagesTest {
    @Test fun systemUiGetsTheOptionsAndThePluginSearchAndMiSoundItsPanelHooks() {
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("settings", 0).edit()
            .putBoolean("island", true).commit()
        XposedFramework.load().packageReady("com.android.systemui", loader)
        awaitMain { "plugin" in items() && "options" in items() }
        // No plugin has loaded in this process yet, so the plugin item stays WAITING.
        assertEquals("WAITING", items()["plugin"]!!.getString("state"))
        assertTrue("misound_panel" !in items())

        // On its own instance, the misound package installs its panel hook.
        XposedFramework.load().packageReady("com.miui.misound", loader)
        awaitMain { "misound_panel" in items() }
        assertEquals("hooked ${a::class.java.name}", items()["misound_panel"]!!.getString("detail"))
    }
}
