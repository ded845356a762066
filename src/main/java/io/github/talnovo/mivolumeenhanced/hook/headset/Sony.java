/*
 * Controls SonyPods by broadcasting a named command with a string value, and reads state from a
 * Base64 string in global settings. read and supportsNoiseControl both go through snapshot, which
 * fetches and decodes that string again on each call. snapshot gives null when the string is
 * absent or blank, when it cannot be decoded, when the pods are not connected or when it names
 * another device. In each of those cases read answers null and supportsNoiseControl answers false.
 */
package io.github.talnovo.mivolumeenhanced.hook.headset;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Base64;

import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;

import kotlin.text.StringsKt;

/**
 * SonyPods, through the app's command broadcast and the global state-bus string it
 * publishes.
 */
public final class Sony implements Backend {

    private final Context context;

    @Override
    public boolean change(final BluetoothDevice device, final AncMode mode) {
        return HeadsetsKt.broadcast(context, new Intent("dev.sonypods.action.command")
                .putExtra("command", "set_noise_control")
                .putExtra("value_string", switch (mode) {
                    case OFF -> "OFF";
                    case NOISE_CANCELLING -> "NOISE_CANCELLING";
                    case TRANSPARENCY -> "AMBIENT_SOUND";
                }));
    }

    // The state bus names the noise control mode as a string.
    @Override
    public AncMode read(final BluetoothDevice device) {
        final Bundle snapshot = snapshot(device);
        final String nc = snapshot == null ? null : snapshot.getString("nc_mode");
        // An unrecognised name gives null rather than a guessed mode.
        return nc == null ? null : switch (nc) {
            case "OFF" -> AncMode.OFF;
            case "AMBIENT_SOUND" -> AncMode.TRANSPARENCY;
            case "NOISE_CANCELLING" -> AncMode.NOISE_CANCELLING;
            default -> null;
        };
    }

    public boolean supportsNoiseControl(final BluetoothDevice device) {
        final Bundle snapshot = snapshot(device);
        // False both when nothing applies to this device and when the key is absent.
        return snapshot != null && snapshot.getBoolean("supports_noise_control", false);
    }

    // The state bus is Base64 of a marshalled Bundle; its "sony_state" part is only taken
    // while connected and when it is about this device (or names none).
    private Bundle snapshot(final BluetoothDevice device) {
        String encoded;
        try {
            // Any failure reading the setting is treated as no state.
            encoded = Settings.Global.getString(context.getContentResolver(), "sonypods_state_bus_v1");
        } catch (Throwable e) {
            encoded = null;
        }
        if (encoded == null || StringsKt.isBlank(encoded)) {
            return null;
        }
        Bundle about = null;
        final Parcel parcel = Parcel.obtain();
        try {
            final byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // unmarshall leaves the read position at the end, so it must be reset to 0 before
            // readBundle or nothing would be read.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            final Bundle root = parcel.readBundle(Sony.class.getClassLoader());
            final Bundle state = root == null ? null : root.getBundle("sony_state");
            if (state != null && state.getBoolean("connected", false)) {
                final String address = state.getString("device_address");
                // The comparison ignores case, so "aa:bb" matches "AA:BB"; a state with no address
                // is accepted for any device.
                if (address == null || address.equalsIgnoreCase(device.getAddress())) {
                    about = state;
                }
            }
        } catch (Throwable e) {
            // Bad Base64 or a malformed parcel lands here and leaves the result null.
            HookLog.INSTANCE.w("SonyPods state unreadable", e);
        } finally {
            parcel.recycle();
        }
        return about;
    }

    public Sony(final Context context) {
        this.context = context;
    }

}
