// Stand-in for the phone's Bluetooth side (no device here): a headset bonded and connected in
// Robolectric's Bluetooth stack, known to the stand-in Xiaomi headset service that the
// headset-service intent binds to.
package standin

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Intent
import com.android.bluetooth.ble.app.MiuiHeadsetService
import org.robolectric.Shadows.shadowOf

object Headset {
    const val ADDRESS = "00:11:22:33:44:55"

    /** Binds the headset service; with a [name], a headset of that name in [mode] (an ordinal) is connected too. */
    fun connect(app: Application, name: String?, mode: Int, support: String = MiuiHeadsetService.DECLARES_ANC): MiuiHeadsetService {
        val service = MiuiHeadsetService()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("miui.bluetooth.mible.BluetoothHeadsetService").setPackage("com.xiaomi.bluetooth"),
            ComponentName("com.xiaomi.bluetooth", "MiuiHeadsetService"), service)
        if (name != null) {
            val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
            val device = adapter.getRemoteDevice(ADDRESS)
            shadowOf(device).setName(name)
            shadowOf(device).setConnected(true)
            shadowOf(adapter).setEnabled(true)
            shadowOf(adapter).setBondedDevices(setOf(device))
            shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED)
            service.put(device, support, mode)
        }
        return service
    }
}
