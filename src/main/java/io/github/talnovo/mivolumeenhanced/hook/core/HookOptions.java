/*
 * Holds the hook-side option values and keeps them current. They start as built-in defaults, are
 * replaced by the device-protected cache once the Context is ready, and are then fetched from the
 * settings provider via load. Each load runs on the single "mve-options" thread. A successful
 * result is cached, and if it differs it becomes current and listeners are told on the main
 * thread. A failed or empty result schedules another attempt. Reloads from attempt 0 are triggered
 * by the config-changed broadcast and by user unlock.
 */
package io.github.talnovo.mivolumeenhanced.hook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import unnamed.HookScope;
import unnamed.OptionValues;
import unnamed.OverflowPlacement;

/**
 * The hook-side copy of the module's options. Values are read from the settings provider on a
 * worker thread, retried with growing delays, and cached in device-protected storage; changes
 * reach the listeners on the main thread.
 */
public final class HookOptions {

    public static final HookOptions INSTANCE = new HookOptions();

    /**
     * Delays before retries 1 to 6. A load that keeps failing tries at 0, 2, 7, 17, 47, 107 and
     * 227 seconds, then gives up with a warning.
     */
    private static final long[] RETRY_SECONDS = {2, 5, 10, 30, 60, 120};
    private static final CopyOnWriteArrayList<Function1<? super OptionValues, Unit>> listeners = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs loads, retries and cache writes one at a time. As a daemon it does not
     * keep the process alive.
     */
    private static final ScheduledExecutorService ioExecutor =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "mve-options");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Stays null until the process is ready, and load returns early until then.
     */
    private static volatile Context context;

    private HookOptions() {
    }

    /**
     * These defaults match the fallbacks passed to getBoolean in load and readCache.
     */
    private volatile OptionValues current = new OptionValues(true, true, false, true, OverflowPlacement.SIDE);

    public OptionValues getCurrent() {
        return this.current;
    }

    public void install() {
        ProcessContext.INSTANCE.whenReady(context -> {
            HookOptions.context = context;
            OptionValues cached = readCache(context);
            // The cached value is applied without notifying listeners.
            if (cached != null) {
                current = cached;
            }

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every broadcast restarts at attempt 0. If this arrives while retries are
                    // pending, a second retry chain runs alongside the first.
                    HookOptions.INSTANCE.load(0);
                }
            };
            context.registerReceiver(receiver,
                    new IntentFilter("io.github.talnovo.mivolumeenhanced.action.CONFIG_CHANGED"),
                    Context.RECEIVER_EXPORTED);
            // Also reload once the user unlocks.
            context.registerReceiver(receiver,
                    new IntentFilter(Intent.ACTION_USER_UNLOCKED),
                    Context.RECEIVER_NOT_EXPORTED);
            load(0);
            return Unit.INSTANCE;
        });
    }

    void load(int attempt) {
        ioExecutor.execute(() -> {
            Context context = HookOptions.context;
            if (context == null) {
                return;
            }
            Bundle result = null;
            Throwable error = null;
            try {
                // A thrown error and a null Bundle both lead to a retry. error stays null in the
                // latter case, so the final warning may carry no cause.
                result = context.getContentResolver().call(HookScope.CONTENT_URI, "get", null, null);
            } catch (Throwable t) {
                error = t;
            }
            if (result != null) {
                update(context, new OptionValues(
                        result.getBoolean("anc_row", true),
                        result.getBoolean("cycle_includes_off", true),
                        result.getBoolean("island", false),
                        result.getBoolean("app_volume_entry", true),
                        resolvePlacement(result.getString("overflow_placement"))));
            } else if (attempt >= 0 && attempt < RETRY_SECONDS.length) {
                // Example: attempt 0 fails, so the next load waits 2 s and runs as attempt 1.
                // Attempt 6 is out of range and ends in the warning below.
                Diagnostics.INSTANCE.waiting("options", "settings provider unavailable, retry " + (attempt + 1));
                ioExecutor.schedule(() -> retryLoadLater(attempt), RETRY_SECONDS[attempt],
                        TimeUnit.SECONDS);
            } else {
                HookLog.INSTANCE.w("settings unreadable, using the cached ones", error);
            }
        });
    }

    private static void retryLoadLater(int attempt) {
        INSTANCE.load(attempt + 1);
    }

    private void update(Context context, OptionValues value) {
        // The cache is written before the equality check, so it is refreshed even when nothing
        // changed.
        writeCache(context, value);
        // Unchanged values stop here, so listeners only hear about real changes.
        if (value.equals(current)) {
            return;
        }
        current = value;
        Diagnostics.INSTANCE.ok("options", value.toString());
        // current is set on the worker thread, but listeners run on the main thread with the value
        // captured here.
        ProcessContext.INSTANCE.getMain().post(() -> notifyListeners(value));
    }

    /** A listener that throws is logged, and the remaining listeners still run. */
    private static void notifyListeners(OptionValues value) {
        // The copy-on-write list iterates over a snapshot, so listeners added during a
        // notification wait for the next change.
        for (Function1<? super OptionValues, Unit> listener : listeners) {
            try {
                listener.invoke(value);
            } catch (Throwable error) {
                HookLog.INSTANCE.e("options listener", error);
            }
        }
    }

    public void addListener(Function1<? super OptionValues, Unit> listener) {
        listeners.add(listener);
    }

    // Device-protected storage, readable before the first unlock.
    private static SharedPreferences prefs(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("mivolumeenhanced_options", Context.MODE_PRIVATE);
    }

    private OptionValues readCache(Context context) {
        try {
            SharedPreferences prefs = prefs(context);
            // writeCache always writes all five keys together, so "anc_row" serves as the marker
            // that a cache exists.
            if (!prefs.contains("anc_row")) {
                return null;
            }
            return new OptionValues(
                    prefs.getBoolean("anc_row", true),
                    prefs.getBoolean("cycle_includes_off", true),
                    prefs.getBoolean("island", false),
                    prefs.getBoolean("app_volume_entry", true),
                    resolvePlacement(
                            prefs.getString("overflow_placement", null)));
        } catch (Throwable t) {
            return null;
        }
    }

    /** Unknown or missing saved values fall back to {@link OverflowPlacement#SIDE}. */
    private OverflowPlacement resolvePlacement(String stored) {
        // A null or renamed value matches no constant name, since name().equals(null) is false,
        // and falls through to SIDE.
        for (OverflowPlacement placement : OverflowPlacement.getEntries()) {
            if (placement.name().equals(stored)) {
                return placement;
            }
        }
        return OverflowPlacement.SIDE;
    }

    private void writeCache(Context context, OptionValues value) {
        try {
            // apply writes asynchronously. Only RuntimeException is caught, so a failed write
            // leaves the in-memory value untouched.
            prefs(context).edit()
                    .putBoolean("anc_row", value.ancRow)
                    .putBoolean("cycle_includes_off", value.cycleIncludesOff)
                    .putBoolean("island", value.island)
                    .putBoolean("app_volume_entry", value.appVolumeEntry)
                    .putString("overflow_placement", value.overflowPlacement.name())
                    .apply();
        } catch (RuntimeException ignored) {
            // The cache is best-effort.
        }
    }
}
