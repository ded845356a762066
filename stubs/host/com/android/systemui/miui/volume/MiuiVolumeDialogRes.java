// Stand-in for the MIUI volume plugin's MiuiVolumeDialogRes (SystemUI can't be had here): the
// panel's height and top margin, in px.
package com.android.systemui.miui.volume;

import android.content.Context;

public final class MiuiVolumeDialogRes {
    // The slider column: taller when expanded, and taller again with the media player.
    public static int getHeight(Context context, boolean playing, boolean expanded) {
        float dp = context.getResources().getDisplayMetrics().density;
        return Math.round(((expanded ? 360 : 240) + (playing ? 96 : 0)) * dp);
    }

    // The panel is centred in the screen height.
    public static int getMarginTop(Context context, boolean playing, boolean expanded, int screenHeight, int panelHeight) {
        return (screenHeight - panelHeight) / 2;
    }
}
