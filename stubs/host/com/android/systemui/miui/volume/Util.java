// Stand-in for the MIUI volume plugin's Util (SystemUI can't be had here): the advanced
// (blurred) material is in effect where the window manager blurs.
package com.android.systemui.miui.volume;

import android.content.Context;
import android.view.WindowManager;

public final class Util {
    public static boolean isAdvancedMaterialEffective(Context context) {
        return context.getSystemService(WindowManager.class).isCrossWindowBlurEnabled();
    }
}
