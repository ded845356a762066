package io.github.talnovo.mivolumeenhanced.hook.headset

import android.bluetooth.BluetoothDevice

/** One way of reading and switching a headset's listening mode. */
interface Backend {
    /** The device's current mode, null when it cannot currently be read. */
    fun read(device: BluetoothDevice): AncMode?

    /** Whether the headset accepted the change. */
    fun change(device: BluetoothDevice, mode: AncMode): Boolean
    val supportsTransparency get() = true
    val stable get() = true // false: a confirmed address is not remembered across resolves.
}
