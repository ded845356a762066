/*
 * Compose UI tests of MainActivity under Robolectric. They cover the header and status chip, the
 * option switches that save to "settings" and broadcast CONFIG_CHANGED to each scope package, the
 * launcher alias toggle, the chip following PINGs and PONGs, the report sheet's clipboard copy,
 * and the restart flow driven through su. The pong helper answers with HookState.currentNonce, so
 * each reply counts as current for the ping the activity last sent.
 */
package io.github.talnovo.mivolumeenhanced

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.HookScope
import unnamed.HookState
import java.io.File
import java.time.Duration

private const val APP_ACTION = "io.github.talnovo.mivolumeenhanced.action."

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Read through a getter so each use gets the activity of the running rule.
     */
    private val context get() = compose.activity

    /**
     * performScrollTo brings a row below the fold into view before assertIsDisplayed checks it.
     */
    private fun show(text: String) = compose.onNodeWithText(text).performScrollTo().assertIsDisplayed()

    /**
     * Polls for up to 10 s until nodes containing the text are present, or absent when shown is
     * false, which waits out a snackbar.
     */
    private fun waitFor(text: String, shown: Boolean = true) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == shown }

    private fun pong(process: String, report: String) = deliver(context, Intent(APP_ACTION + "PONG")
        .setPackage(context.packageName).putExtra("process", process).putExtra("nonce", HookState.currentNonce).putExtra("report", report))

    @Test fun opensWithTheAppNameTheChipAndTheFourSections() {
        compose.onNodeWithText("Mi Volume Enhanced").assertIsDisplayed()
        // Right after the launch ping every entry has alive null, so the chip reads "Checking…".
        compose.onNodeWithText("Checking…").assertIsDisplayed()
        listOf("Noise control", "App volume", "Volume panel", "Module").forEach(::show)
    }

    @Test fun switchingAnOptionSavesItAndTellsEveryScopePackage() {
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        show("Noise control row").assertIsOn().performClick().assertIsOff()
        assertFalse(prefs.getBoolean("anc_row", true))
        val sent = shadowOf(context.application).broadcastIntents.filter { it.action == APP_ACTION + "CONFIG_CHANGED" }
        assertEquals(HookScope.PACKAGES, sent.map { it.`package` })
        // One foreground-flagged intent is expected for each of the three packages in
        // HookScope.PACKAGES.
        assertEquals(List(3) { Intent.FLAG_RECEIVER_FOREGROUND }, sent.map { it.flags and Intent.FLAG_RECEIVER_FOREGROUND })

        show("Leave out").performClick().assertIsSelected()
        // The "Leave out" choice is saved as the enum name HIDDEN.
        assertEquals("HIDDEN", prefs.getString("overflow_placement", null))
    }

    @Test fun hidingTheIconDisablesTheLauncherAliasAndShowingEnablesIt() {
        val alias = ComponentName(context, "io.github.talnovo.mivolumeenhanced.Launcher")
        show("Hide launcher icon").performClick().assertIsOn()
        // Hiding the icon disables the same activity-alias that ModuleConfigLoader.componentName
        // names.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.packageManager.getComponentEnabledSetting(alias))
        show("Hide launcher icon").performClick().assertIsOff()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(alias))
    }

    @Test fun theChipFollowsThePings() {
        compose.onNodeWithText("Checking…").assertIsDisplayed()
        // After the timeout no process has answered, so all read not loaded. Three current PONGs
        // then turn the chip to "All good", and a WARNING item from one process makes "1 issue".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HookState.PING_TIMEOUT_MS))
        compose.onNodeWithText("Not active").assertIsDisplayed()
        HookScope.PACKAGES.forEach { pong(it, report("1.0")) }
        compose.onNodeWithText("All good").assertIsDisplayed()
        pong("com.miui.misound", report("1.0", "WARNING"))
        compose.onNodeWithText("1 issue").assertIsDisplayed()
    }

    @Test fun theChipOpensTheSheetWhoseCopyPutsTheReportOnTheClipboard() {
        pong("com.android.systemui", report("1.0"))
        // The chip still reads "Checking…" because only systemui replied. The sheet lists every
        // package, and its first Copy report puts a device header line, then one line per loaded
        // process with each item as id [state] detail (count x).
        compose.onNodeWithText("Checking…").performClick()
        HookScope.PACKAGES.forEach { compose.onNodeWithText(it).assertExists() }
        compose.onAllNodesWithText("Copy report")[0].performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals("Mi Volume Enhanced 1.0, Android ${Build.VERSION.RELEASE}, ${Build.MANUFACTURER} ${Build.MODEL}\n" +
            "com.android.systemui: loaded, module 1.0, pid 42\n  scope [OK] d (2x)", clip)
        waitFor("Report copied")
    }

    @Test fun restartKillsTheMatchingProcessesWithRootAndOtherwiseAsksForIt() {
        // the stand-in su's files (stubs/bin/su)
        val dir = File("target/su-stub").apply { mkdirs() }
        // A no-root file left over from an earlier run would make the first restart read as
        // unrooted.
        val noRoot = File(dir, "no-root").apply { delete() }
        // Of these lines, 812 matches systemui exactly and 1031 matches misound by its colon
        // suffix. 813 matches neither way, and bluetooth has no process, so it is reported as
        // failed.
        File(dir, "ps").writeText("1 init\n812 com.android.systemui\n813 com.android.systemuix\n1031 com.miui.misound:remote\n")
        try {
            show("Restart scope processes").performClick()
            waitFor("Restarted: System UI, MiSound\nCould not restart: Bluetooth")
            // Only the unmatched processes 1 and 813 are still listed after the kill.
            assertEquals("1 init\n813 com.android.systemuix\n", File(dir, "ps").readText())
            waitFor("Restarted", shown = false)

            noRoot.createNewFile()
            show("Restart scope processes").performClick()
            waitFor("Root access is needed to restart the processes")
        } finally {
            // Removed in finally so a failed assertion cannot leave later runs without root.
            noRoot.delete()
        }
    }
}
