// Stand-in for the Bluetooth app's MiuiBluetoothContentProvider (the host can't be had here): it
// lets only the Bluetooth app itself in, and answers the AirPods noise-control calls for the
// headsets put in it.
package com.android.bluetooth.ble.app.headset.miuibluetoothprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import standin.XposedFramework;

public class MiuiBluetoothContentProvider extends ContentProvider {
    public static final Map<String, Integer> modes = new HashMap<>();

    public static boolean checkCallerPermission(Context context, String callingPackage) {
        return context.getPackageName().equals(callingPackage);
    }

    @Override
    public Bundle call(String method, String address, Bundle extras) {
        if (!(Boolean) XposedFramework.hostCall(MiuiBluetoothContentProvider.class, null, "checkCallerPermission",
                getContext(), getCallingPackage())) {
            throw new SecurityException(getCallingPackage() + " may not read the headsets");
        }
        Bundle result = new Bundle();
        switch (method) {
            case "anc_support" -> result.putBoolean("support", modes.containsKey(address));
            case "anc_mode" -> result.putInt("mode", modes.getOrDefault(address, -1));
            case "set_anc_mode" -> result.putBoolean("result", modes.replace(address, extras.getInt("mode")) != null);
            default -> {
                return null;
            }
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
