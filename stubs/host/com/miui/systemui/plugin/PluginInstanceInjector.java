// Stand-in for SystemUI's PluginInstanceInjector (SystemUI can't be had here): the class loaders
// of the loaded plugins, by plugin package.
package com.miui.systemui.plugin;

import java.util.HashMap;
import java.util.Map;

public final class PluginInstanceInjector {
    public static final Map<String, ClassLoader> sClassLoaders = new HashMap<>();
}
