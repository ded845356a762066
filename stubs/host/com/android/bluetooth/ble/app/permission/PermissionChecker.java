// Stand-in for the Bluetooth app's PermissionChecker (the host can't be had here): a caller passes
// when it is one of the allowed packages.
package com.android.bluetooth.ble.app.permission;

import android.content.Context;

import java.util.Arrays;

public final class PermissionChecker {
    public static boolean b(Context context, String callingPackage, String[] allowedPackages, String[] allowedSignatures) {
        return Arrays.asList(allowedPackages).contains(callingPackage);
    }
}
