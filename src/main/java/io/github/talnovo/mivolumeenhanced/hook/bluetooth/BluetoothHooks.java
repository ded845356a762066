/*
 * Gives SystemUI access in the Bluetooth process and relays headset state broadcasts to it. The
 * two check hooks are installed at once with the given class loader, and each returns true when
 * its package argument is "com.android.systemui", otherwise running the stock check. The relay
 * needs a Context, so it is set up only when ProcessContext reports ready. Each outcome is
 * reported to Diagnostics under "bt_airpods" or "bt_oppo".
 */
package io.github.talnovo.mivolumeenhanced.hook.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics;
import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;
import io.github.talnovo.mivolumeenhanced.hook.core.HooksKt;
import io.github.talnovo.mivolumeenhanced.hook.core.ProcessContext;
import io.github.talnovo.mivolumeenhanced.hook.core.ReflectKt;
import io.github.talnovo.mivolumeenhanced.hook.headset.Oppo;
import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

import kotlin.Unit;

/**
 * Bluetooth-process hooks: letting SystemUI read the AirPods repository and forwarding OppoPods
 * state broadcasts to SystemUI.
 */
public final class BluetoothHooks {

    public static final BluetoothHooks INSTANCE = new BluetoothHooks();

    private BluetoothHooks() {
    }

    public void install(XposedInterface xi, ClassLoader classLoader) {
        allowSystemUiToReadAirPods(xi, classLoader);
        // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
        ProcessContext.INSTANCE.whenReady(context -> {
            forwardOppoState(context);
            return Unit.INSTANCE;
        });
    }

    /** Lets SystemUI pass the Bluetooth provider's caller and signature checks. */
    private void allowSystemUiToReadAirPods(XposedInterface xi, ClassLoader classLoader) {
        // One try covers both hooks: if the second lookup throws after the first hook is in place,
        // that hook stays installed but "bt_airpods" is still reported as failed.
        try {
            Class<?> provider = ReflectKt.find(classLoader,
                    "com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiBluetoothContentProvider");
            // A null from find is turned into an exception so a missing class lands in the same
            // failure report as a missing method.
            if (provider == null) {
                throw new IllegalStateException("provider class missing");
            }
            Method callerCheck = provider.getDeclaredMethod(
                    "checkCallerPermission", Context.class, String.class);
            // Argument 1 is the String parameter. Calling equals on the constant means a null
            // argument simply falls through to the stock check.
            HooksKt.around(xi, callerCheck, "bt:airpods-caller", chain ->
                    "com.android.systemui".equals(chain.getArg(1)) ? Boolean.TRUE : chain.proceed());

            // Signature check: pass only when the caller is SystemUI, otherwise run the stock check.
            Class<?> checker = ReflectKt.find(classLoader, "com.android.bluetooth.ble.app.permission.PermissionChecker");
            if (checker == null) {
                throw new IllegalStateException("permission checker missing");
            }
            // The method is matched by its exact name and parameter list, so getDeclaredMethod
            // throws NoSuchMethodException if either differs.
            Method signatureCheck = checker.getDeclaredMethod(
                    "b", Context.class, String.class, String[].class, String[].class);
            HooksKt.around(xi, signatureCheck, "bt:airpods-signature", chain ->
                    "com.android.systemui".equals(chain.getArg(1)) ? Boolean.TRUE : chain.proceed());
            Diagnostics.INSTANCE.ok("bt_airpods", "SystemUI may read the AirPods repository");
        } catch (Throwable t) {
            Diagnostics.INSTANCE.failed("bt_airpods", t);
        }
    }

    /** Re-sends OppoPods' state broadcast to SystemUI. */
    void forwardOppoState(Context context) {
        IntentFilter filter = new IntentFilter("chen.action.oppopods.pods_anc_select");
        // Registered exported so broadcasts sent by other apps can reach it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "status" reads as 0. Any status for which Oppo.statusToMode yields
                // null is dropped rather than relayed.
                int status = intent.getIntExtra("status", 0);
                if (Oppo.statusToMode(status) == null) {
                    return;
                }
                try {
                    // setPackage limits delivery to SystemUI. The address extra is copied as is
                    // and may be null. A send failure is logged so it never escapes onReceive.
                    context.sendBroadcast(new Intent("io.github.talnovo.mivolumeenhanced.action.OPPO_STATE")
                            .setPackage("com.android.systemui")
                            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                            .putExtra("status", status)
                            .putExtra("address", intent.getStringExtra("address")));
                } catch (Throwable error) {
                    HookLog.INSTANCE.w("OppoPods forward", error);
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
        Diagnostics.INSTANCE.ok("bt_oppo", "forwarding OppoPods state");
    }
}
