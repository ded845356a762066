package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.content.Context;
import android.os.Bundle;

import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;
import io.github.talnovo.mivolumeenhanced.hook.core.Res;

// Reads the volume panel's own slider style through the panel's helpers: whether the advanced
// material is in effect, the corner radius, and the track and fill colors.
public final class SliderStyle {

    public static final SliderStyle INSTANCE = new SliderStyle();

    private SliderStyle() {
    }

    // Returns null when the panel's helpers cannot be read.
    public final Bundle read(Context context, ClassLoader loader) {
        try {
            Class<?> utilClass = loader.loadClass("com.android.systemui.miui.volume.Util");
            Class<?> resClass = loader.loadClass("com.android.systemui.miui.volume.VolumeColumnRes");

            boolean isAdvanced = (Boolean) utilClass.getDeclaredMethod("isAdvancedMaterialEffective", Context.class).invoke(null, context);
            int radius = (Integer) resClass.getDeclaredMethod("getRadius", Context.class, Boolean.TYPE, Boolean.TYPE).invoke(null, context, true, true);
            Bundle style = new Bundle();
            style.putBoolean("advanced", isAdvanced);
            style.putInt("radius", radius);
            // The third argument is the fallback ARGB color. For example, 0x3D000000 is black at
            // alpha 61/255, about 24%.
            int trackColor = isAdvanced ? Res.INSTANCE.color(context, "glass_flat_bg_color", 0x3D000000)
                    : Res.INSTANCE.color(context, "miui_volume_bg_color", 0x40E3E3E3);
            style.putInt("track_color", trackColor);
            // The fill color does not depend on the advanced flag.
            style.putInt("fill_color", Res.INSTANCE.color(context, "miui_volume_color_accent", 0xFFFFFFFF));
            return style;
        } catch (Throwable failure) {
            HookLog.INSTANCE.w("volume slider style unreadable, MiSound keeps its own", failure);
            return null;
        }
    }

}
