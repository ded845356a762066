/*
 * Collects candidate class loaders from several routes and funnels each into tryLoader, which
 * installs VolumePanelHooks on the first loader that can resolve MiuiRingerModeLayout. The routes
 * are the injector's loader map, the loadPlugin and onPluginConnected hooks, a chain of retries
 * posted on the main handler, and a loadClass hook. They share the volatile found flag and the
 * singleton's lock: found is set under the lock after a successful install, and the retries and
 * inspect check it first and return early. install must be given a loader that resolves the
 * injector and plugin framework classes.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.content.Context;

import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics;
import io.github.talnovo.mivolumeenhanced.hook.core.HooksKt;
import io.github.talnovo.mivolumeenhanced.hook.core.ProcessContext;
import io.github.talnovo.mivolumeenhanced.hook.core.ReflectKt;
import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

// Finds the class loader of SystemUI's volume plugin and installs the volume panel hooks on it.
// The plugin injector is asked first; failing that, the plugin lifecycle is watched and the
// injector retried, and after the last retry class loading itself is watched.
public final class PluginLocator {

    /**
     * Singleton whose monitor is the lock in tryLoader; the static callbacks reach the instance
     * methods through it.
     */
    public static final PluginLocator INSTANCE = new PluginLocator();

    private PluginLocator() {
    }

    /**
     * Fields read from the object a lifecycle hook reports; each value goes through loaderOf, in
     * this order, until one loader hooks successfully.
     */
    private static final List<String> PLUGIN_FIELDS = List.of(
            "pluginData", "mPlugin", "plugin", "mPluginContext", "pluginContext",
            "pluginFactory", "mPluginFactory"
    );

    // Fields followed from a plugin object while looking for its class loader.
    private static final List<String> NESTED_FIELDS = List.of(
            "plugin", "context", "hostContext", "pluginContext", "mPlugin", "mPluginContext"
    );

    // Guards against re-entering the inspection on the same thread.
    private static final ThreadLocal<Boolean> inspecting = new ThreadLocal<>();

    // Read outside the lock from the hooks and the retries.
    private static volatile boolean found;

    /**
     * Set by watchClassLoading outside the lock and cleared by the successful tryLoader, which
     * unhooks it so later class loads pass through untouched.
     */
    private static XposedInterface.HookHandle loadClassHook;

    public final void install(XposedInterface xi, ClassLoader scope) {
        // Null when the injector class, its map or the plugin entry is absent; tryLoader then
        // returns false.
        ClassLoader volumePlugin = fromInjector(scope);
        if (tryLoader(xi, volumePlugin)) return;

        Diagnostics.INSTANCE.waiting("plugin", "waiting for the volume plugin");

        // The lifecycle hooks go in before the first retry is posted, so a plugin loaded during
        // the wait can be caught by either route.
        watchLifecycle(xi, scope);
        retry(xi, scope, 0);
    }

    /**
     * Returns true if hooking already succeeded, false for a null loader or one that cannot
     * resolve MiuiRingerModeLayout, and otherwise installs. found is set only after install
     * returns, so a throwing install is logged, leaves found false and lets a later loader try
     * again.
     */
    private final boolean tryLoader(XposedInterface xi, ClassLoader scope) {
        synchronized (this) {
            if (found) return true;
            if (scope == null) return false;
            if (ReflectKt.find(scope, "com.android.systemui.miui.volume.MiuiRingerModeLayout") == null) return false;

            try {
                VolumePanelHooks.INSTANCE.install(xi, scope);
                found = true;
                if (loadClassHook != null) {
                    loadClassHook.unhook();
                }
                loadClassHook = null;
                Diagnostics.INSTANCE.ok("plugin", "volume plugin hooked");
            } catch (Throwable t) {
                Diagnostics.INSTANCE.failed("plugin", t);
                return false;
            }
            return true;
        }
    }

    // Reads the plugin's class loader from the injector's static map of loaders.
    private final ClassLoader fromInjector(ClassLoader scope) {
        // Any reflection failure, missing field, non-map value or missing entry yields null rather
        // than an exception.
        try {
            Class<?> injector = ReflectKt.find(scope, "com.miui.systemui.plugin.PluginInstanceInjector");
            if (injector == null) return null;
            // sClassLoaders is static, so get(null) reads it without an instance.
            Field loadersField = injector.getDeclaredField("sClassLoaders");
            loadersField.setAccessible(true);
            Object loaders = loadersField.get(null);
            Object loader = loaders instanceof Map<?, ?> map ? map.get("miui.systemui.plugin") : null;
            return loader instanceof ClassLoader classLoader ? classLoader : null;
        } catch (Throwable failure) {
            return null;
        }
    }

    /**
     * Entry point for the lifecycle hooks: resolves each PLUGIN_FIELDS value of the reported
     * object to a loader and tries them until one succeeds.
     */
    private final void inspect(XposedInterface xi, Object scope) {
        if (found) return;
        if (scope == null) return;

        // A nested call on the same thread returns at once; the finally block clears the flag even
        // when a lookup throws, so a later hook can inspect again.
        if (Boolean.TRUE.equals(inspecting.get())) return;
        inspecting.set(true);
        try {
            for (String name : PLUGIN_FIELDS) {
                ClassLoader loader = loaderOf(read(scope, name), 0);
                if (loader == null) continue;

                // Checked here too so a loader that cannot resolve the panel class is skipped
                // without taking the lock.
                if (ReflectKt.find(loader, "com.android.systemui.miui.volume.MiuiRingerModeLayout") == null) continue;
                if (tryLoader(xi, loader)) return;
            }
        } finally {
            inspecting.set(false);
        }
    }

    /**
     * Depth-first search bounded to depths 0 to 2, which also stops reference cycles. Example: a
     * value whose plugin field holds an object whose context field holds a Context is examined at
     * depth 0, then plugin at 1, then context at 2, returning that Context's loader; anything one
     * level deeper reaches depth 3 and gives null.
     */
    private final ClassLoader loaderOf(Object scope, int depth) {
        if (scope == null) return null;
        if (depth > 2) return null;

        if (scope instanceof ClassLoader) return (ClassLoader) scope;
        if (scope instanceof Context) return ((Context) scope).getClassLoader();

        for (String name : NESTED_FIELDS) {
            ClassLoader answer = loaderOf(read(scope, name), depth + 1);
            if (answer != null) return answer;
        }
        return null;
    }

    /**
     * getDeclaredField looks only at the runtime class, so a field inherited from a superclass
     * reads as null, as does any absent field.
     */
    private final Object read(Object scope, String name) {
        try {
            Field field = scope.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(scope);
        } catch (Throwable failure) {
            return null;
        }
    }

    /**
     * Each attempt runs 500 ms after the last, so attempts 0 through 24 give 25 injector checks
     * over about 12.5 s before class loading is watched.
     */
    private final void retry(XposedInterface xi, ClassLoader scope, int attempt) {
        ProcessContext.INSTANCE.getMain().postDelayed(() -> retryAttempt(xi, scope, attempt), 500L);
    }

    private static final void retryAttempt(XposedInterface xi, ClassLoader scope, int attempt) {
        // Ends the chain once any route has hooked the plugin.
        if (found) return;
        if (INSTANCE.tryLoader(xi, INSTANCE.fromInjector(scope))) return;
        if (attempt < 24) {
            INSTANCE.retry(xi, scope, attempt + 1);
        } else {
            // Reached only when attempt 24 fails; no further retry is posted.
            INSTANCE.watchClassLoading(xi);
        }
    }

    /**
     * Hooks ClassLoader.loadClass(String, boolean), seen by every loader; a failure to find or
     * hook it is rethrown unchecked through sneakyThrow.
     */
    private final void watchClassLoading(XposedInterface xi) {
        try {
            Diagnostics.INSTANCE.waiting("plugin", "not found through the plugin manager, watching class loading");

            Method method = ClassLoader.class.getDeclaredMethod("loadClass", String.class, Boolean.TYPE);
            loadClassHook = HooksKt.around(xi, method, "plugin-load-class", chain -> interceptLoadClass(xi, chain));
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    /**
     * Runs the real load first and returns its result unchanged; only a successful load of
     * MiuiRingerModeLayout triggers a tryLoader call, posted to the main thread rather than run
     * inside loadClass.
     */
    private static final Object interceptLoadClass(XposedInterface xi, XposedInterface.Chain chain) {
        Object result = chain.proceed();
        if ("com.android.systemui.miui.volume.MiuiRingerModeLayout".equals(chain.getArg(0))
                && result instanceof Class<?> loadedClass) {
            ProcessContext.INSTANCE.getMain().post(() -> tryLoadedClass(xi, loadedClass));
        }
        return result;
    }

    private static final void tryLoadedClass(XposedInterface xi, Class<?> loadedClass) {
        // The defining loader of the class, which through delegation may differ from the loader
        // loadClass was called on.
        INSTANCE.tryLoader(xi, loadedClass.getClassLoader());
    }

    /**
     * Hooks every loadPlugin overload and each onPluginConnected taking at least one argument;
     * overloadId gives each overload its own hook name, and a missing class skips its hooks. These
     * hooks stay installed after found is set, costing one flag check in inspect.
     */
    private final void watchLifecycle(XposedInterface xi, ClassLoader scope) {
        Class<?> pluginInstance = ReflectKt.find(scope, "com.android.systemui.shared.plugins.PluginInstance");
        if (pluginInstance != null) {
            for (Method method : pluginInstance.getDeclaredMethods()) {
                if (method.getName().equals("loadPlugin")) {
                    String name = HooksKt.overloadId("plugin-instance-load", method);
                    HooksKt.after(xi, method, name, (chain, result) -> inspectPluginInstance(xi, chain, result));
                }
            }
        }

        Class<?> actionManager = ReflectKt.find(scope, "com.android.systemui.shared.plugins.PluginActionManager");
        if (actionManager != null) {
            for (Method method : actionManager.getDeclaredMethods()) {
                if (method.getName().equals("onPluginConnected") && method.getParameterCount() >= 1) {
                    String name = HooksKt.overloadId("plugin-connected", method);
                    HooksKt.after(xi, method, name, (chain, result) -> inspectConnectedPlugin(xi, chain, result));
                }
            }
        }
    }

    private static final Unit inspectPluginInstance(XposedInterface xi, XposedInterface.Chain chain, Object result) {
        // The PluginInstance that just loaded is searched itself.
        INSTANCE.inspect(xi, chain.getThisObject());
        return Unit.INSTANCE;
    }

    private static final Unit inspectConnectedPlugin(XposedInterface xi, XposedInterface.Chain chain, Object result) {
        // The parameter-count check in watchLifecycle keeps argument 0 valid here.
        INSTANCE.inspect(xi, chain.getArg(0));
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
