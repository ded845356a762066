package io.github.talnovo.mivolumeenhanced.hook.headset

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.Uri
import android.os.Bundle

/**
 * AirPods, through the Bluetooth app's headset provider (MiuiBluetoothContentProvider), which
 * BluetoothHooks opens to SystemUI. The mode goes as its ordinal.
 */
internal class AirPods(private val context: Context) : Backend {
    fun supportsNoiseControl(device: BluetoothDevice) = call("anc_support", device)?.getBoolean("support") == true

    override fun read(device: BluetoothDevice) =
        call("anc_mode", device)?.getInt("mode", -1)?.let { AncMode.entries.getOrNull(it) }

    override fun change(device: BluetoothDevice, mode: AncMode) =
        call("set_anc_mode", device, Bundle().apply { putInt("mode", mode.ordinal) })?.getBoolean("result") == true

    // Null when the provider is missing, refuses SystemUI or fails.
    private fun call(method: String, device: BluetoothDevice, extras: Bundle? = null): Bundle? =
        runCatching { context.contentResolver.call(PROVIDER, method, device.address, extras) }.getOrNull()

    companion object {
        val PROVIDER: Uri = Uri.parse("content://com.android.bluetooth.ble.app.headset.miuibluetoothprovider")
    }
}
