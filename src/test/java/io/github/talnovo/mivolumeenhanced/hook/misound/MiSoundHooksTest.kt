/*
 * Runs MiSoundHooks in a test process and drives the hooked class a as its app would. load()
 * installs the context, the options and the hooks. controller() builds an instance through the
 * framework with a context that reports the misound package, then calls n on it. Settings reach
 * the hooks only through HookOptions, so the tests change them with entry() and a CONFIG_CHANGED
 * broadcast, then wait for the options before checking. Animation timing is driven by idle(ms),
 * which advances the main looper's clock.
 */
package io.github.talnovo.mivolumeenhanced.hook.misound

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.miui.misound.playervolume.a
import io.github.talnovo.mivolumeenhanced.ACTION
import io.github.talnovo.mivolumeenhanced.awaitMain
import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions
import io.github.talnovo.mivolumeenhanced.hook.core.ProcessContext
import io.github.talnovo.mivolumeenhanced.hook.core.framework
import io.github.talnovo.mivolumeenhanced.hook.core.items
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.XposedFramework
import java.time.Duration

private val app get() = ApplicationProvider.getApplicationContext<Application>()

/**
 * idleFor advances the main looper's clock by ms and runs every task that falls due, so animation
 * steps can be checked at chosen times.
 */
private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** MiSound's process with the module loaded: the stand-in framework, the context, the options and the hooks. */
private fun load(): XposedFramework = framework().also { xi ->
    ProcessContext.install(xi)
    HookOptions.INSTANCE.install()
    MiSoundHooks.install(xi, a::class.java.classLoader!!)
    // Runs what the installs posted to the main looper before the test goes on.
    idle()
}

/** A controller made by MiSound, with its views and floating ball (n()). */
private fun controller(xi: XposedFramework): a {
    // Only the package name is changed, so the construction looks like it happens inside the
    // misound package while still using the test app's resources.
    val misound = object : ContextWrapper(app) {
        override fun getPackageName() = "com.miui.misound"
    }
    // It is built through xi.invoke so that hooks on the constructor run; n is called the same way
    // so that its hooks run too.
    return (xi.invoke(a::class.java.getDeclaredConstructor(Context::class.java), null, misound) as a).also { xi.call(it, "n") }
}

/**
 * The flag is saved in the settings preferences that HookOptions reads.
 */
private fun entry(on: Boolean) = app.getSharedPreferences("settings", 0).edit().putBoolean("app_volume_entry", on).commit()

@RunWith(RobolectricTestRunner::class)
class MiSoundBallTest {
    @Test fun theBallWindowIsAddedWithTheEntryOffAndSkippedAndHiddenWithItOn() {
        entry(false)
        val xi = load()
        // The entry flag reads true until the saved false arrives, so this wait proves the options
        // have loaded.
        awaitMain { !HookOptions.INSTANCE.current.appVolumeEntry }
        val shown = controller(xi).n!!
        assertNotNull(shown.parent)
        assertNull(items()["misound_ball"])

        entry(true)
        // CONFIG_CHANGED makes the options reload with the entry turned on.
        app.sendBroadcast(Intent(ACTION + "CONFIG_CHANGED"))
        awaitMain { HookOptions.INSTANCE.current.appVolumeEntry }
        idle()
        // The view attached before the change is hidden rather than removed.
        assertEquals(View.GONE, shown.visibility)
        val skipped = controller(xi).n!!
        assertNull(skipped.parent)
        // A controller built after the change never attaches its view, and the skip is counted
        // once under misound_ball.
        assertEquals(1, items()["misound_ball"]!!.getInt("count"))
    }
}

@RunWith(RobolectricTestRunner::class)
class MiSoundExpandTest {
    @Test fun anExpandBroadcastOpensThePanelWithTheCardAtTheBarInThePanelsLook() {
        val sessions = app.getSystemService(MediaSessionManager::class.java)
        // One active media session is registered; the later single() on u relies on there being
        // exactly one.
        shadowOf(sessions).addController(MediaController(app, MediaSession(app, "player").sessionToken))
        val xi = load()
        val panel = controller(xi)
        val look = Bundle().apply {
            putBoolean("advanced", false)
            putInt("radius", 12)
            putInt("track_color", 0x40E3E3E3)
            putInt("fill_color", -1)
        }
        // bar_bounds reads as left, top, right, bottom. The card's top margin is the top 100, and
        // its right margin is the screen width minus the right edge 300. The slider is 300 - 260 =
        // 40 wide and 400 - 100 = 300 tall.
        app.sendBroadcast(Intent(ACTION + "EXPAND_APP_VOLUME").putExtra("bar_bounds", intArrayOf(260, 100, 300, 400))
            .putExtra("bar_rotation", 0).putExtra("slider_style", look))
        idle()

        assertEquals(5000, panel.a)
        assertNotNull(panel.o!!.parent)
        val card = (panel.p!!.parent as View).layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(100, app.resources.displayMetrics.widthPixels - 300, Gravity.TOP or Gravity.END),
            listOf(card.topMargin, card.rightMargin, card.gravity))
        val slider = panel.u.single().b!!
        assertEquals(listOf(40, 300), listOf(slider.layoutParams.width, slider.layoutParams.height))
        val track = (slider.progressDrawable as LayerDrawable).getDrawable(0) as GradientDrawable
        // The track layer takes the track color and the radius 12 from the look bundle.
        assertEquals(listOf(0x40E3E3E3, 12f), listOf(track.color!!.defaultColor, track.cornerRadius))
        assertEquals(1, items()["misound_expand"]!!.getInt("count"))
    }
}

@RunWith(RobolectricTestRunner::class)
class MiSoundDismissTest {
    @Test fun anOpenPanelSlidesTheCardOutBeforeItsWindowGoesAndOneNotOpenDismissesAtOnce() {
        val xi = load()
        val panel = controller(xi)
        // y followed by 300 ms lets the open animation finish, leaving the card fully opaque.
        xi.call(panel, "y")
        idle(300)
        val card = panel.p!!.parent as View
        assertEquals(1f, card.alpha)

        // After g on an open panel, the card slides and fades while the window stays attached;
        // once 250 ms have passed in all, the window is gone.
        xi.call(panel, "g")
        assertEquals(301, panel.a)
        idle(100)
        assertTrue(card.alpha < 1f && card.translationX > 0f)
        // At 100 ms the window is still attached, so its removal waits for the slide.
        assertNotNull(panel.o!!.parent)
        idle(150)
        assertEquals(0, panel.a)
        assertNull(panel.o!!.parent)

        xi.call(panel, "y")
        idle(300)
        xi.call(panel, "g")
        // The second g finds the panel already closing, so it removes the window at once, without
        // any idle.
        xi.call(panel, "g")
        assertEquals(0, panel.a)
        assertNull(panel.o!!.parent)
    }
}

@RunWith(RobolectricTestRunner::class)
class MiSoundPanelTest {
    @Test fun misoundPanelReadsMissingWithoutTheControllerAndHookedWithIt() {
        // A loader whose only parent is the bootstrap loader cannot find the hooked class, so the
        // install records MISSING instead of throwing.
        MiSoundHooks.install(framework(), object : ClassLoader(null) {})
        assertEquals("MISSING", items()["misound_panel"]!!.getString("state"))
        // With the real loader, the item is overwritten with OK and the hooked class's name.
        MiSoundHooks.install(framework(), a::class.java.classLoader!!)
        assertEquals(listOf("OK", "hooked com.miui.misound.playervolume.a"),
            items()["misound_panel"]!!.let { listOf(it.getString("state"), it.getString("detail")) })
    }
}
