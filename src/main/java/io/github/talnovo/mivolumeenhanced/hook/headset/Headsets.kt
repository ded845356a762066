@file:JvmName("HeadsetsKt")

package io.github.talnovo.mivolumeenhanced.hook.headset

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import io.github.talnovo.mivolumeenhanced.hook.core.HookLog
import java.util.Locale

/** Sends a command broadcast to a headset app; false when sending fails. */
fun broadcast(context: Context, intent: Intent): Boolean = try {
    context.sendBroadcast(intent)
    true
} catch (error: Throwable) {
    HookLog.w("headset broadcast ${intent.action}", error)
    false
}

/** The device's alias, or else its name, lower-cased; null when neither can be read. */
fun normalizedName(context: Context, device: BluetoothDevice): String? =
    runCatching { device.alias ?: device.name }.getOrNull()?.lowercase(Locale.ROOT)
