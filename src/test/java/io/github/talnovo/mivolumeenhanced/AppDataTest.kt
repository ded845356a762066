/*
 * Robolectric tests for the app side of the hook status: the ConfigProvider "get" call, how
 * HookStatusReceiver turns PING replies and heartbeats into HookState.states, and how
 * HookState.ping resets the entries, broadcasts and times out. HookState is a process-wide object,
 * so its map and nonce carry over between tests unless they are reset. The tests feed intents
 * through deliver with ACTION-prefixed actions and build report JSON with the report helper.
 */
package io.github.talnovo.mivolumeenhanced

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.HookScope
import unnamed.HookState
import unnamed.ReportEntry
import unnamed.ScopeReport
import java.time.Duration

/**
 * The first entry of HookScope.PACKAGES, used wherever a test needs one in-scope process.
 */
private const val SYSTEMUI = "com.android.systemui"

@RunWith(RobolectricTestRunner::class)
class ConfigProviderTest {
    @Test fun callGetReturnsTheSavedOptionsWithTheHookDefaults() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val resolver = context.contentResolver
        val defaults = resolver.call(HookScope.CONTENT_URI, "get", null, null)!!
        // With nothing saved, the expected values are the same fallbacks ModuleConfigLoader.load
        // uses: true, true, false, true and SIDE.
        assertEquals(listOf(true, true, false, true, "SIDE"), listOf(defaults.getBoolean("anc_row"),
            defaults.getBoolean("cycle_includes_off"), defaults.getBoolean("island"),
            defaults.getBoolean("app_volume_entry"), defaults.getString("overflow_placement")))

        // commit writes synchronously, so the next call already sees the edit; the two keys left
        // unsaved still read their default true.
        context.getSharedPreferences("settings", 0).edit().putBoolean("anc_row", false)
            .putBoolean("island", true).putString("overflow_placement", "HIDDEN").commit()
        val saved = resolver.call(HookScope.CONTENT_URI, "get", null, null)!!
        assertEquals(listOf(false, true, true, true, "HIDDEN"), listOf(saved.getBoolean("anc_row"),
            saved.getBoolean("cycle_includes_off"), saved.getBoolean("island"),
            saved.getBoolean("app_volume_entry"), saved.getString("overflow_placement")))

        // A method name other than "get" yields a null Bundle.
        assertNull(resolver.call(HookScope.CONTENT_URI, "put", null, null))
    }

    @Test fun anUnknownPlacementReadsSide() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // "TOP" matches no OverflowPlacement name, so the lookup finds nothing and falls back to
        // SIDE.
        context.getSharedPreferences("settings", 0).edit().putString("overflow_placement", "TOP").commit()
        assertEquals("SIDE", context.contentResolver.call(HookScope.CONTENT_URI, "get", null, null)!!
            .getString("overflow_placement"))
    }
}

@RunWith(RobolectricTestRunner::class)
class HookStatusReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Without this, entries or a nonce left by an earlier test would change whether a PONG counts
     * as current.
     */
    @Before fun reset() {
        HookState.states.value = emptyMap()
        HookState.currentNonce = 0L
    }

    /**
     * The nonce and report extras are added only when given, so a test can leave either out.
     */
    private fun send(action: String, process: String, nonce: Long? = null, report: String? = null) {
        val intent = Intent(ACTION + action).setPackage(context.packageName).putExtra("process", process)
        nonce?.let { intent.putExtra("nonce", it) }
        report?.let { intent.putExtra("report", it) }
        deliver(context, intent)
    }

    private fun entry(process: String = SYSTEMUI) = HookState.states.value[process]

    /**
     * A HOOK_ALIVE marks the process loaded. With currentNonce at 7, a PONG carrying 6 is stale
     * and leaves false in place, while one carrying 7 sets true.
     */
    @Test fun heartbeatAndCurrentPongMarkLoadedWhileAStalePongKeepsTheState() {
        send("HOOK_ALIVE", SYSTEMUI, nonce = 0L)
        assertEquals(true, entry()!!.alive)

        HookState.states.value = mapOf(SYSTEMUI to ReportEntry(false, null))
        HookState.currentNonce = 7L
        send("PONG", SYSTEMUI, nonce = 6L)
        assertEquals(false, entry()!!.alive)
        send("PONG", SYSTEMUI, nonce = 7L)
        assertEquals(true, entry()!!.alive)
    }

    /**
     * A PONG from a package outside HookScope.PACKAGES and an unknown action both leave the map
     * empty.
     */
    @Test fun otherActionsAndProcessesOutsideTheScopeAreIgnored() {
        send("PONG", "com.example.other")
        send("PING", SYSTEMUI)
        assertEquals(emptyMap<String, ReportEntry>(), HookState.states.value)
    }

    /**
     * A report that parses is saved under its package in "scope_reports" and shown. Malformed
     * JSON, and JSON without "items" or "pid", make parseReport return null, so the saved and
     * shown report stay at 1.0.
     */
    @Test fun onlyAReportThatParsesIsStoredAndShown() {
        val saved = context.getSharedPreferences("scope_reports", 0)
        send("HOOK_ALIVE", SYSTEMUI, report = report("1.0", "WARNING"))
        assertEquals(report("1.0", "WARNING"), saved.getString(SYSTEMUI, null))
        assertEquals(ScopeReport("1.0", 42, listOf(ScopeReport.Item("scope", "WARNING", "d", 2))), entry()!!.report)

        send("HOOK_ALIVE", SYSTEMUI, report = "{not json")
        send("HOOK_ALIVE", SYSTEMUI, report = """{"version":"2.0"}""")
        assertEquals(report("1.0", "WARNING"), saved.getString(SYSTEMUI, null))
        assertEquals("1.0", entry()!!.report!!.version)
    }
}

@RunWith(RobolectricTestRunner::class)
class HookStatePingTest {
    /**
     * ping keeps systemui's report from the current map and gives the others null, because
     * "scope_reports" holds nothing for them. It sets every alive flag to null and sends one PING
     * per package in list order.
     */
    @Test fun pingChecksEveryScopeProcessAndTimesOutTheSilentOnes() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val kept = HookState.parseReport(report("1.0"))
        HookState.states.value = mapOf(SYSTEMUI to ReportEntry(true, kept))
        HookState.ping(context)

        val nonce = HookState.currentNonce
        // ping draws random longs until one is non-zero, so 0 never becomes a live nonce.
        assertNotEquals(0L, nonce)
        assertEquals(HookScope.PACKAGES.associateWith { ReportEntry(null, if (it == SYSTEMUI) kept else null) },
            HookState.states.value)
        val pings = shadowOf(context as android.app.Application).broadcastIntents
        assertEquals(HookScope.PACKAGES, pings.map { it.`package` })
        pings.forEach {
            assertEquals(ACTION + "PING", it.action)
            assertEquals(nonce, it.getLongExtra("nonce", 0L))
        }

        deliver(context, Intent(ACTION + "PONG").setPackage(context.packageName)
            .putExtra("process", SYSTEMUI).putExtra("nonce", nonce))
        // Idling the main looper for the timeout runs the task ping posted. Only systemui answered
        // with the current nonce, so it reads true and the other two read false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HookState.PING_TIMEOUT_MS))
        assertEquals(HookScope.PACKAGES.associateWith { it == SYSTEMUI }, HookState.states.value.mapValues { it.value.alive })
    }
}
