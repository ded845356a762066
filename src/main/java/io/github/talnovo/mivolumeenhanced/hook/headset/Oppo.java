/*
 * Controls OPPO-family pods by sending broadcasts that carry a status number and the device
 * address. modeToStatus and statusToMode convert between AncMode and those numbers. read always
 * answers null, and requestStatus asks for a status refresh.
 */
package io.github.talnovo.mivolumeenhanced.hook.headset;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

/**
 * OPPO-family pods, driven through the oppopods broadcasts.
 */
public final class Oppo implements Backend {

    private final Context context;

    @Override
    public boolean change(final BluetoothDevice device, final AncMode mode) {
        // The status number comes from modeToStatus, and the device is named by its address
        // string.
        return HeadsetsKt.broadcast(context, new Intent("chen.action.oppopods.anc_select")
                .putExtra("status", modeToStatus(mode))
                .putExtra("address", device.getAddress()));
    }

    // Nothing reports the mode back.
    @Override
    public AncMode read(final BluetoothDevice device) {
        return null;
    }

    /**
     * Asks the pods app to refresh its status, allowing an RFCOMM reconnect.
     */
    public boolean requestStatus() {
        return HeadsetsKt.broadcast(context, new Intent("chen.action.oppopods.refresh_status")
                .putExtra("allow_rfcomm_reconnect", true));
    }

    public Oppo(final Context context) {
        this.context = context;
    }

    public static AncMode statusToMode(final int status) {
        return switch (status) {
            case 1 -> AncMode.OFF;
            // Several statuses collapse to one mode, so 5 maps to NOISE_CANCELLING, which
            // modeToStatus sends back as 2; only 1, 2 and 3 survive the round trip unchanged.
            case 2, 4, 5, 6, 7, 8 -> AncMode.NOISE_CANCELLING;
            case 3 -> AncMode.TRANSPARENCY;
            default -> null;
        };
    }

    public static int modeToStatus(final AncMode mode) {
        // There is no default branch, so each AncMode constant needs its own case here.
        return switch (mode) {
            case OFF -> 1;
            case NOISE_CANCELLING -> 2;
            case TRANSPARENCY -> 3;
        };
    }

}
