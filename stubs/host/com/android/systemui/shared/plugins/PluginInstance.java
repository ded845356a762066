// Stand-in for SystemUI's PluginInstance (SystemUI can't be had here): one plugin, loaded in its
// own context.
package com.android.systemui.shared.plugins;

import android.content.Context;

public class PluginInstance {
    private final Context mPluginContext;
    public boolean loaded;

    public PluginInstance(Context pluginContext) {
        mPluginContext = pluginContext;
    }

    public void loadPlugin() {
        loaded = mPluginContext != null;
    }
}
