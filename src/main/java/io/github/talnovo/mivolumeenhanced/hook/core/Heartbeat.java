/*
 * Reports from a hooked process back to the module app. Once the process Context is ready, it
 * sends a HOOK_ALIVE status with nonce 0 and registers a receiver that answers each PING with a
 * PONG echoing that PING's nonce. Every message is addressed only to the module's package and
 * carries the process name and the Diagnostics report for it.
 */
package io.github.talnovo.mivolumeenhanced.hook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import kotlin.Unit;

public final class Heartbeat {

    public static final Heartbeat INSTANCE = new Heartbeat();

    private Heartbeat() {
    }

    public void install(String processName) {
        ProcessContext.INSTANCE.whenReady(context -> {
            // Runs before the first report is built.
            Diagnostics.INSTANCE.attachVersion(context);
            send(context, "io.github.talnovo.mivolumeenhanced.action.HOOK_ALIVE", processName, 0L);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A PING without a nonce is answered with 0, the same value HOOK_ALIVE
                    // carries.
                    send(context, "io.github.talnovo.mivolumeenhanced.action.PONG", processName,
                            intent.getLongExtra("nonce", 0L));
                }
            }, new IntentFilter("io.github.talnovo.mivolumeenhanced.action.PING"), Context.RECEIVER_EXPORTED);
            return Unit.INSTANCE;
        });
    }

    void send(Context context, String action, String processName, long nonce) {
        // Failures are logged rather than thrown, so a failed send cannot break the caller or the
        // receiver.
        try {
            context.sendBroadcast(new Intent(action)
                    .setPackage("io.github.talnovo.mivolumeenhanced")
                    .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                    .putExtra("process", processName)
                    .putExtra("nonce", nonce)
                    .putExtra("report", Diagnostics.INSTANCE.report(processName)));
        } catch (Throwable error) {
            HookLog.INSTANCE.w("status report failed", error);
        }
    }
}
