// Stand-in for the MIUI volume plugin's VolumeColumnRes (SystemUI can't be had here): the volume
// slider's corner radius in px.
package com.android.systemui.miui.volume;

import android.content.Context;

public final class VolumeColumnRes {
    public static int getRadius(Context context, boolean expanded, boolean slider) {
        return Math.round((expanded ? 26 : 20) * context.getResources().getDisplayMetrics().density);
    }
}
