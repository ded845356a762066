// Stand-in for the Bluetooth app's Xiaomi headset service (IMiuiHeadsetService, bound by action
// miui.bluetooth.mible.BluetoothHeadsetService; the host can't be had here): it answers the three
// transactions the module makes for the headsets put in it.
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public class MiuiHeadsetService extends Binder {
    public static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiHeadsetService";
    // A support answer that declares noise control: the second part's index 16 is '1'.
    public static final String DECLARES_ANC = "0,000000000000000010000000";

    private final Map<String, String> support = new HashMap<>();
    public final Map<String, Integer> modes = new HashMap<>();

    /** A connected headset with this support answer and mode ordinal. */
    public void put(BluetoothDevice device, String supportAnswer, int mode) {
        support.put(device.getAddress(), supportAnswer);
        modes.put(device.getAddress(), mode);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: { // checkSupport(device)
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                reply.writeNoException();
                reply.writeString(support.get(device.getAddress()));
                return true;
            }
            case 9: { // change(mode ordinal, device)
                int mode = data.readInt();
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                modes.put(device.getAddress(), mode);
                reply.writeNoException();
                return true;
            }
            case 14: { // read(109, "", device) -> "mode|x|y|z"
                data.readInt();
                data.readString();
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                Integer mode = modes.get(device.getAddress());
                reply.writeNoException();
                reply.writeString(mode == null ? null : mode + "|0|0|0");
                return true;
            }
            default:
                return false;
        }
    }
}
