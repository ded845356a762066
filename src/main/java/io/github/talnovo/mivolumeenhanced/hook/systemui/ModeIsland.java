/*
 * Shows a short status-bar notice, with a label and an icon, when the headset switches to
 * transparency or noise cancelling; the off mode shows nothing. show picks a localized label and a
 * drawable name, packs two JSON layouts and fixed keys into a Bundle, and passes it by reflection
 * to setStatus on the statusbar system service. Every failure, from building the JSON to the
 * reflective call, is caught and logged, so a caller never sees an exception.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;
import io.github.talnovo.mivolumeenhanced.hook.core.ResKt;
import io.github.talnovo.mivolumeenhanced.hook.headset.AncMode;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;


public final class ModeIsland {
   public static final ModeIsland INSTANCE = new ModeIsland();

   private ModeIsland() {
   }

   public final void show(Context context, AncMode mode) {
      if (mode != AncMode.OFF) {
         String label;
         String icon;
         if (mode == AncMode.TRANSPARENCY) {
            // ResKt.localized receives an English string and a second string, and its result is
            // shown as the label.
            label = ResKt.localized(context, "Transparency on", "\u901a\u900f\u5f00\u542f");
            // This is a drawable resource name. The JSON looks it up in the package named there,
            // not in the caller's package.
            icon = "mode_transparency";
         } else {
            label = ResKt.localized(context, "Noise cancelling on", "\u964d\u566a\u5f00\u542f");
            icon = "mode_noise_cancelling";
         }

         try {
            Bundle extras = new Bundle();
            extras.putString("package_name", "io.github.talnovo.mivolumeenhanced");
            extras.putString("notifyId", "mve_mode");
            extras.putString("strong_toast_category", "text_bitmap_intent");
            extras.putString("status_bar_strong_toast", "show_custom_strong_toast");
            // The duration is passed as a long value of 2500.
            extras.putLong("duration", 2500L);
            extras.putString("island_param", islandParam(label, icon).toString());
            extras.putString("param", guideParam(label, icon).toString());
            Object statusBar = context.getSystemService("statusbar");
            // A null service skips the notice with nothing logged.
            if (statusBar != null) {
               // Prefer the public method, fall back to the declared one.
               Method setStatus;
               try {
                  setStatus = statusBar.getClass().getMethod("setStatus", Integer.TYPE, String.class, Bundle.class);
               } catch (Throwable e) {
                  setStatus = null;
               }

               if (setStatus == null) {
                  // If the declared method is also missing, getDeclaredMethod throws. The outer
                  // catch logs that, and nothing is shown.
                  setStatus = statusBar.getClass().getDeclaredMethod("setStatus", Integer.TYPE, String.class, Bundle.class);
                  setStatus.setAccessible(true);
               }

               setStatus.invoke(statusBar, 1, "strong_toast_action", extras);
            }
         } catch (Throwable e) {
            HookLog.INSTANCE.w("mode island", e);
         }

      }
   }

   /**
    * Unlike islandParam, this layout gives the icon's type and source package and sets viewFlags
    * on the text.
    */
   private final JSONObject guideParam(String text, String image) throws JSONException {
      return (new JSONObject()).put("left", (new JSONObject()).put("iconParams", (new JSONObject()).put("iconResName", image).put("iconType", 0).put("iconFormat", "png").put("type", "drawable").put("resPackageName", "io.github.talnovo.mivolumeenhanced"))).put("right", (new JSONObject()).put("textParams", (new JSONObject()).put("text", text).put("textColor", Color.WHITE).put("viewFlags", 0)));
   }

   /**
    * This layout identifies the icon by category, with no package, and sets turnAnim on the text.
    */
   private final JSONObject islandParam(String text, String image) throws JSONException {
      return (new JSONObject()).put("left", (new JSONObject()).put("iconParams", (new JSONObject()).put("iconResName", image).put("iconType", 0).put("iconFormat", "png").put("category", "drawable"))).put("right", (new JSONObject()).put("textParams", (new JSONObject()).put("text", text).put("textColor", Color.WHITE).put("turnAnim", true)));
   }
}
