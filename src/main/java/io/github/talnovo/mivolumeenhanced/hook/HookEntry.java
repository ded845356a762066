/*
 * Runs inside each hooked app. onModuleLoaded attaches the logger to this module, and
 * onPackageReady installs hooks once, for the first in-scope package this module instance sees.
 * Diagnostics, the process context and the heartbeat are set up first. The package name then
 * selects which hook groups to install, and most installers receive the package's class loader.
 */
package io.github.talnovo.mivolumeenhanced.hook;

import io.github.talnovo.mivolumeenhanced.hook.bluetooth.BluetoothHooks;
import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics;
import io.github.talnovo.mivolumeenhanced.hook.core.Heartbeat;
import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;
import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions;
import io.github.talnovo.mivolumeenhanced.hook.core.ProcessContext;
import io.github.talnovo.mivolumeenhanced.hook.misound.MiSoundHooks;
import io.github.talnovo.mivolumeenhanced.hook.systemui.PluginLocator;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import unnamed.HookScope;

/**
 * Xposed 入口：
 * - 防重复安装。
 * - 用 [HookScope.PACKAGES] 做统一作用域判定。
 * - 安装进程上下文与心跳。
 * - 按包名分发到具体 hook 模块。
 */
public final class HookEntry extends XposedModule {
    /**
     * Guarded by the lock below. Once it is set, later onPackageReady calls for any package return
     * without installing again.
     */
    private volatile boolean started = false;

    public HookEntry() {
        super();
    }

    @Override
    public void onModuleLoaded(XposedModuleInterface.ModuleLoadedParam param) {
        HookLog.INSTANCE.attach(this);
    }

    @Override
    public void onPackageReady(XposedModuleInterface.PackageReadyParam param) {
        String pkg = param.getPackageName();
        if (!HookScope.PACKAGES.contains(pkg)) return;

        // Checking and setting under one lock keeps two concurrent calls from both getting
        // through. Out-of-scope packages return earlier without touching the flag.
        synchronized (this) {
            if (started) return;
            started = true;
        }

        Diagnostics.INSTANCE.ok("scope", pkg);

        // 上下文：先于各模块安装。
        ProcessContext.INSTANCE.install(this);
        Heartbeat.INSTANCE.install(pkg);

        // Only systemui and misound install HookOptions, and bluetooth hooks run without it. An
        // in-scope package that matches no case gets only diagnostics, context and heartbeat.
        switch (pkg) {
            case "com.android.systemui":
                HookOptions.INSTANCE.install();
                PluginLocator.INSTANCE.install(this, param.getClassLoader());
                break;
            case "com.miui.misound":
                HookOptions.INSTANCE.install();
                MiSoundHooks.INSTANCE.install(this, param.getClassLoader());
                break;
            case "com.xiaomi.bluetooth":
                BluetoothHooks.INSTANCE.install(this, param.getClassLoader());
                break;
        }
    }
}
