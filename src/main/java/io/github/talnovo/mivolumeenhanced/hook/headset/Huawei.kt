package io.github.talnovo.mivolumeenhanced.hook.headset

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent

/**
 * Huawei and Honor earbuds, driven through their pods app's command broadcast; the route names
 * the app. Nothing reports the mode back.
 */
internal class Huawei(private val context: Context, private val route: Route) : Backend {
    enum class Route(val namePrefix: String, val action: String) {
        HUAWEI("freebuds", "dev.huaweipods.action.anc_select"),
        HONOR("honor earbuds", "dev.honorpods.action.anc_select"),
    }

    override fun read(device: BluetoothDevice): AncMode? = null

    override fun change(device: BluetoothDevice, mode: AncMode) = broadcast(context,
        Intent(route.action).putExtra("mode", mode.name).putExtra("address", device.address))

    companion object {
        // Models of these families that have no noise control.
        private val WITHOUT_ANC = listOf("freebuds se", "honor earbuds x")

        /** The route for a lower-cased headset name, null when it is not one of these earbuds or lacks ANC. */
        fun routeFor(name: String): Route? =
            if (lacksAnc(name)) null else Route.entries.firstOrNull { name.startsWith(it.namePrefix) }

        fun lacksAnc(name: String) = WITHOUT_ANC.any { name.startsWith(it) }
    }
}
