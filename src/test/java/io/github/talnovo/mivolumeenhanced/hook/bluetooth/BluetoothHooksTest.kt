/*
 * Installs BluetoothHooks into the SystemUi harness from the systemui tests and calls the hooked
 * methods through xi.invoke, which runs them with their hooks. One test checks how each of the two
 * permission checks answers for each caller package. The other sends an outside broadcast and
 * follows it, forwarded as OPPO_STATE, through to the icon on the headset row. The harness's
 * headset service and AncIcon are what make the row observable.
 */
package io.github.talnovo.mivolumeenhanced.hook.bluetooth

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiBluetoothContentProvider
import com.android.bluetooth.ble.app.permission.PermissionChecker
import io.github.talnovo.mivolumeenhanced.ACTION
import io.github.talnovo.mivolumeenhanced.awaitMain
import io.github.talnovo.mivolumeenhanced.hook.core.items
import io.github.talnovo.mivolumeenhanced.hook.headset.AncMode
import io.github.talnovo.mivolumeenhanced.hook.systemui.ADDRESS
import io.github.talnovo.mivolumeenhanced.hook.systemui.AncIcon
import io.github.talnovo.mivolumeenhanced.hook.systemui.SystemUi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothHooksTest {
    @Test fun systemUiPassesBothPermissionChecksAndOthersGetTheOriginalAnswer() {
        val ui = SystemUi(headset = null)
        // headset = null is enough here, because only the permission answers and the bt_airpods
        // item are checked.
        BluetoothHooks.INSTANCE.install(ui.xi, ui.loader)
        val caller = MiuiBluetoothContentProvider::class.java.getDeclaredMethod("checkCallerPermission",
            Context::class.java, String::class.java)
        val signature = PermissionChecker::class.java.getDeclaredMethod("b", Context::class.java, String::class.java,
            Array<String>::class.java, Array<String>::class.java)
        // The hook answers true for the systemui package. com.example and the app's own package
        // fall through to the original method, which answers false and true for them.
        assertEquals(listOf(true, false, true), listOf("com.android.systemui", "com.example", ui.app.packageName)
            .map { ui.xi.invoke(caller, null, ui.app, it) })
        // The signature check follows the same pattern: com.allowed passes only because the
        // original method finds it in the allowed array passed in.
        assertEquals(listOf(true, false, true), listOf("com.android.systemui", "com.example", "com.allowed")
            .map { ui.xi.invoke(signature, null, ui.app, it, arrayOf("com.allowed"), emptyArray<String>()) })
        assertEquals("OK", items()["bt_airpods"]!!.getString("state"))
    }

    @Test fun anOppoStateBroadcastIsForwardedToSystemUiAndReachesTheHeadsetRow() {
        val ui = SystemUi(headset = "OPPO Enco X", mode = AncMode.OFF)
        BluetoothHooks.INSTANCE.install(ui.xi, ui.loader)
        // The row becomes visible once the harness's headset service is bound and its mode is
        // read; the broadcast is sent only after that.
        awaitMain { ui.row.visibility == View.VISIBLE }
        // Flushes work still queued from the setup before the broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle()

        ui.app.sendBroadcast(Intent("chen.action.oppopods.pods_anc_select").putExtra("status", 3).putExtra("address", ADDRESS))
        shadowOf(Looper.getMainLooper()).idle()
        // Other broadcasts, such as the heartbeat, may sit in the list, so the last one with this
        // action is picked.
        val forwarded = shadowOf(ui.app).broadcastIntents.last { it.action == ACTION + "OPPO_STATE" }
        assertEquals("com.android.systemui", forwarded.`package`)
        assertEquals(3, forwarded.getIntExtra("status", 0))
        // Starting from OFF, status 3 ends up as AncMode.TRANSPARENCY on the row icon.
        awaitMain { (ui.row.drawable as AncIcon).mode == AncMode.TRANSPARENCY }
    }
}
