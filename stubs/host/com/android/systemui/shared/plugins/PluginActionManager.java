// Stand-in for SystemUI's PluginActionManager (SystemUI can't be had here): it hands a connected
// plugin to its listeners.
package com.android.systemui.shared.plugins;

import android.content.Context;

public class PluginActionManager {
    public int connected;

    public void onPluginConnected(Object plugin, Context pluginContext) {
        connected++;
    }
}
