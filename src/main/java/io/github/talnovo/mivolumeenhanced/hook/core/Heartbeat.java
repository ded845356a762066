package io.github.talnovo.mivolumeenhanced.hook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.d81;

public final class Heartbeat {

    public static final Heartbeat INSTANCE = new Heartbeat();

    private Heartbeat() {
    }

    public void install(String processName) {
        ProcessContext.INSTANCE.whenReady(context -> {
            Diagnostics.INSTANCE.attachVersion(context);
            send(context, "example.mivolumeenhanced.action.HOOK_ALIVE", processName, 0L);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    send(context, "example.mivolumeenhanced.action.PONG", processName,
                            intent.getLongExtra("nonce", 0L));
                }
            }, new IntentFilter("example.mivolumeenhanced.action.PING"), Context.RECEIVER_EXPORTED);
            return d81.a;
        });
    }

    void send(Context context, String action, String processName, long nonce) {
        try {
            context.sendBroadcast(new Intent(action)
                    .setPackage("example.mivolumeenhanced")
                    .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                    .putExtra("process", processName)
                    .putExtra("nonce", nonce)
                    .putExtra("report", Diagnostics.INSTANCE.report(processName)));
        } catch (Throwable error) {
            HookLog.INSTANCE.w("status report failed", error);
        }
    }
}
