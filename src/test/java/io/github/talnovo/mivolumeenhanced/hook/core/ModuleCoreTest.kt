/*
 * Tests the core pieces every hooked process shares: the Heartbeat broadcasts, HookOptions loading
 * with its cache and retry, Diagnostics states and limits, HookLog, and the before/after/around
 * hook helpers. ProcessContext.install runs before anything that needs a context. Results are read
 * back through items(), which parses the report that Diagnostics builds for a process. framework()
 * and items() are also used by the other hook test files.
 */
package io.github.talnovo.mivolumeenhanced.hook.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.github.libxposed.api.XposedModule
import io.github.talnovo.mivolumeenhanced.ACTION
import io.github.talnovo.mivolumeenhanced.ConfigProvider
import io.github.talnovo.mivolumeenhanced.awaitMain
import io.github.talnovo.mivolumeenhanced.deliver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import standin.XposedFramework
import unnamed.HookScope
import unnamed.HookState
import unnamed.OptionValues
import unnamed.OverflowPlacement

private const val MISOUND = "com.miui.misound"

/**
 * An empty anonymous XposedModule: the framework gets a module with nothing overridden, so only
 * the code under test acts on it.
 */
fun framework() = XposedFramework(object : XposedModule() {})

/**
 * Parses the JSON report and indexes its items by id; with duplicate ids the later item wins. The
 * default process p matches the one the report helper writes.
 */
fun items(process: String = "p"): Map<String, JSONObject> = JSONObject(Diagnostics.report(process)).getJSONArray("items")
    .let { array -> (0 until array.length()).map { array.getJSONObject(it) }.associateBy { it.getString("id") } }

@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {
    @Test fun announcesItselfAndAnswersEachPingAndTheAppMarksItLoaded() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ProcessContext.install(framework())
        // An OK scope item gives the heartbeat's report something to carry.
        Diagnostics.ok("scope", MISOUND)
        Heartbeat.INSTANCE.install(MISOUND)
        shadowOf(Looper.getMainLooper()).idle()

        val alive = shadowOf(app).broadcastIntents.single()
        assertEquals(ACTION + "HOOK_ALIVE", alive.action)
        assertEquals("io.github.talnovo.mivolumeenhanced", alive.`package`)
        assertEquals(MISOUND, alive.getStringExtra("process"))
        assertEquals("OK", JSONObject(alive.getStringExtra("report")!!).getJSONArray("items").getJSONObject(0).getString("state"))

        // A PING carrying nonce 42 must be answered by a PONG that echoes the same 42.
        app.sendBroadcast(Intent(ACTION + "PING").putExtra("nonce", 42L))
        shadowOf(Looper.getMainLooper()).idle()
        val pong = shadowOf(app).broadcastIntents.last()
        assertEquals(ACTION + "PONG", pong.action)
        assertEquals(42L, pong.getLongExtra("nonce", 0L))

        // The app side accepts a PONG only when its nonce matches currentNonce: 41 against 42
        // leaves the state without alive.
        HookState.currentNonce = 41L
        deliver(app, pong)
        assertEquals(null, HookState.states.value[MISOUND]?.alive)
        deliver(app, alive)
        // The states are cleared so that the matching PONG alone has to mark the process alive;
        // its report still lists scope first afterwards.
        HookState.states.value = emptyMap()
        HookState.currentNonce = 42L
        deliver(app, pong)
        assertEquals(true, HookState.states.value[MISOUND]!!.alive)
        assertEquals("scope", HookState.states.value[MISOUND]!!.report!!.items[0].id)
    }
}

/**
 * The options cache sits in device-protected storage, which can be read in direct boot before the
 * user unlocks.
 */
private fun cache(app: Context) = app.createDeviceProtectedStorageContext().getSharedPreferences("mivolumeenhanced_options", 0)

@RunWith(RobolectricTestRunner::class)
class HookOptionsTest {
    @Test fun readsTheProviderCachesAndReloadsOnConfigChangedForEveryListener() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("settings", 0).edit().putBoolean("island", true).commit()
        val seen = ArrayList<OptionValues>()
        // This listener throws, yet the second one must still be called; the failure shows up as a
        // FAILED options listener item.
        HookOptions.INSTANCE.addListener { throw IllegalStateException("first listener") }
        HookOptions.INSTANCE.addListener {
            // Listeners are called on the main looper, even though loading happens elsewhere.
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            seen += it
        }
        ProcessContext.install(framework())
        HookOptions.INSTANCE.install()
        // Loading posts to the main looper, so the listener is called only while awaitMain idles
        // it.
        awaitMain { seen.size == 1 }
        // With island saved true, every flag reads true and the placement stays SIDE.
        assertEquals(OptionValues(true, true, true, true, OverflowPlacement.SIDE), HookOptions.INSTANCE.current)
        // The values the provider returned are written through to the cache.
        assertTrue(cache(app).getBoolean("island", false))
        assertEquals("OK", items()["options"]!!.getString("state"))
        assertEquals("FAILED", items()["options listener"]!!.getString("state"))

        app.getSharedPreferences("settings", 0).edit().putString("overflow_placement", "HIDDEN").commit()
        // CONFIG_CHANGED sent to the app's package makes HookOptions read the provider again and
        // call every listener a second time.
        app.sendBroadcast(Intent(ACTION + "CONFIG_CHANGED").setPackage(app.packageName))
        awaitMain { seen.size == 2 }
        assertEquals(OverflowPlacement.HIDDEN, seen[1].overflowPlacement)
        // The cache follows each reload, not only the first one.
        assertEquals("HIDDEN", cache(app).getString("overflow_placement", null))
    }
}

/** The settings app not answering yet: its provider gives no result. */
class SilentProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Both call and query answer null, so the provider gives nothing back by either route.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = null
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class HookOptionsRetryTest {
    @Test fun withTheProviderSilentItUsesTheCacheAndRetriesAfterTwoSeconds() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The silent provider is registered under the same authority that HookOptions reads from.
        val authority = HookScope.CONTENT_URI.authority!!
        ShadowContentResolver.registerProviderInternal(authority, SilentProvider())
        // Seeds the cache with values that differ from the provider's defaults, which shows which
        // source the options came from.
        cache(app).edit().putBoolean("anc_row", false).putBoolean("cycle_includes_off", false)
            .putString("overflow_placement", "HIDDEN").commit()
        ProcessContext.install(framework())
        HookOptions.INSTANCE.install()
        shadowOf(Looper.getMainLooper()).idle()
        // Right after install the options come from the cache: anc_row and cycle_includes_off are
        // false, island is unset and so false, the entry flag is true, and the placement is
        // HIDDEN.
        assertEquals(OptionValues(false, false, false, true, OverflowPlacement.HIDDEN), HookOptions.INSTANCE.current)
        // The item may appear only after posted work runs, so it is awaited.
        awaitMain { items()["options"] != null }
        val started = System.currentTimeMillis()
        assertEquals("WAITING", items()["options"]!!.getString("state"))

        Robolectric.setupContentProvider(ConfigProvider::class.java, authority)
        awaitMain { items()["options"]!!.getString("state") == "OK" }
        // The retry is due about two seconds out. started is taken only after WAITING was seen, so
        // the 1500 ms bound leaves room for time already spent.
        assertTrue(System.currentTimeMillis() - started >= 1500)
        // The provider's defaults now replace the cached values: every flag is true except island,
        // and the placement is SIDE.
        assertEquals(OptionValues(true, true, false, true, OverflowPlacement.SIDE), HookOptions.INSTANCE.current)
    }
}

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    @Test fun problemsOnlyRaiseTheirStateCountRepeatsAndStopListingAt24() {
        // The first WARNING for an id returns true. A later MISSING for the same id returns false,
        // keeps WARNING and the first detail, and only raises the count to 2.
        assertTrue(Diagnostics.problem(Diagnostics.State.WARNING, "a", IllegalStateException("x")))
        assertFalse(Diagnostics.problem(Diagnostics.State.MISSING, "a", null))
        assertEquals(listOf("WARNING", "IllegalStateException: x", 2),
            items()["a"]!!.let { listOf(it.getString("state"), it.getString("detail"), it.getInt("count")) })
        // FAILED ranks above WARNING, so this call does raise the state.
        Diagnostics.problem(Diagnostics.State.FAILED, "a", null)
        assertEquals("FAILED", items()["a"]!!.getString("state"))

        // With a plus p2 through p24, the report lists 24 problem items; p25 and p26 are left out
        // of the list and summed into more_problems with count 2.
        for (i in 2..26) Diagnostics.problem(Diagnostics.State.MISSING, "p$i", null)
        val listed = items()
        assertTrue("p24" in listed && "p25" !in listed && "p26" !in listed)
        assertEquals(2, listed["more_problems"]!!.getInt("count"))
    }

    @Test fun failedLogsOnlyTheFirstFailureOfAnId() {
        val xi = framework()
        // Log lines go to the framework's log.
        HookLog.attach(xi)
        Diagnostics.failed("hook", IllegalStateException("one"))
        Diagnostics.failed("hook", IllegalStateException("two"))
        // Two failures of one id write one log line, while the item's detail keeps the latest
        // error.
        assertEquals(1, xi.log.size)
        assertEquals("IllegalStateException: two", items()["hook"]!!.getString("detail"))
    }

    /**
     * A plain class whose method is hooked by the helper test.
     */
    class Host {
        fun twice(x: Int) = x * 2
    }

    @Test fun hookHelpersRunTheirBlocksAroundTheOriginal() {
        val xi = framework()
        val twice = Host::class.java.getDeclaredMethod("twice", Int::class.java)
        val seen = ArrayList<String>()
        xi.before(twice, "b") { seen += "before ${it.getArg(0)}" }
        xi.after(twice, "a") { _, result -> seen += "after $result" }
        xi.around(twice, "r") { chain -> (chain.proceed() as Int) + 1 }
        // 3 doubled is 6, and the around block adds 1 to what proceed returns, giving 7; the after
        // block sees that 7, not the original 6.
        assertEquals(7, xi.invoke(twice, Host(), 3))
        assertEquals(listOf("before 3", "after 7"), seen)
        // Each helper registers its hook under its name with the mve: prefix, in the order of the
        // calls.
        assertEquals(listOf("mve:b", "mve:a", "mve:r"), xi.ids)
    }
}
