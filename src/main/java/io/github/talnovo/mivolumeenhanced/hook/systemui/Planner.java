/*
 * Decides where the volume panel's extra content goes in the collapsed and expanded states. plan
 * gives up early with Plan.STACKED when there is no panel height, no window metrics, or media is
 * playing in portrait. Otherwise each state stays in the panel only if the panel's natural height
 * plus that state's extra height and edge padding fits the screen height. A state that does not
 * fit moves to the side or is hidden. The natural height comes from a reflected static method
 * handed in through attach. While that method runs, a per-thread flag is set so hooked code can
 * tell it is being measured for this purpose.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;
import android.view.WindowMetrics;

import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;
import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions;
import io.github.talnovo.mivolumeenhanced.hook.core.Res;

import java.lang.reflect.Method;

import unnamed.OverflowPlacement;

public final class Planner {
   public static final Planner INSTANCE = new Planner();
   /**
    * This is volatile because attach may write it on one thread while plan reads it on another.
    * Until attach is called, every height counts as fitting.
    */
   private static volatile Method getHeight;
   /**
    * This is per thread, so a measurement on one thread never changes what isMeasuringBase reports
    * on another.
    */
   private static final ThreadLocal<Boolean> measuringBase = new ThreadLocal<>();

   private Planner() {
   }

   public final void attach(Method getHeight) {
      Planner.getHeight = getHeight;
   }

   public final boolean isMeasuringBase() {
      return Boolean.TRUE.equals(measuringBase.get());
   }

   public final Plan plan(Context context, boolean playing, int panelHeight, int reservedBelow) {
      if (panelHeight <= 0) {
         return Plan.STACKED;
      } else {
         WindowManager windowManager = context.getSystemService(WindowManager.class);
         if (windowManager != null) {
            WindowMetrics metrics = windowManager.getMaximumWindowMetrics();
            if (metrics != null) {
               Rect bounds = metrics.getBounds();
               if (bounds != null) {
                  // Orientation comes from the maximum window bounds, not from the current
                  // configuration.
                  boolean landscape = bounds.width() > bounds.height();
                  if (playing && !landscape) {
                     return Plan.STACKED;
                  } else {
                     // Twice the 8dp edge margin.
                     int padding = Res.INSTANCE.dp(context, 8.0F) * 2;
                     // The side position is used only when the option asks for it and the screen
                     // is wide enough. Otherwise a state that overflows is hidden.
                     boolean side = HookOptions.INSTANCE.getCurrent().overflowPlacement == OverflowPlacement.SIDE && sideFits(context, bounds.width());
                     Spot overflow = side ? Spot.SIDE : Spot.HIDDEN;
                     Spot expanded = fits(context, playing, padding, bounds, true, panelHeight) ? Spot.PANEL : overflow;
                     // The collapsed check adds the caller's reserved space to the per-app volume
                     // entry's height, while the expanded check uses panelHeight.
                     int reserved = reservedBelow + AppVolumeEntry.INSTANCE.reservedHeight(context, playing);
                     Spot collapsed = fits(context, playing, padding, bounds, false, reserved) ? Spot.PANEL : overflow;
                     return new Plan(collapsed, expanded);
                  }
               }
            }
         }

         return Plan.STACKED;
      }
   }

   // True when the native panel height is unknown or fits the screen with the given extras.
   private static final boolean fits(Context context, boolean playing, int chrome, Rect bounds, boolean expanded, int overhead) {
      Integer nativeHeight = INSTANCE.nativeHeight(context, playing, expanded);
      // For example, a natural height of 1800 with 300 overhead and 48 chrome needs 2148, which
      // fits a 2400-pixel-high screen.
      return nativeHeight == null || nativeHeight + overhead + chrome <= bounds.height();
   }

   private final boolean sideFits(Context context, int screenWidth) {
      Res res = Res.INSTANCE;
      int panelWidth = res.dimen(context, "miui_volume_content_width_expanded", 220.0F);
      int panelSlot = panelWidth + res.dp(context, 32.0F);
      int buttonSlot = res.dimen(context, "o3_miui_ringer_btn_width_expended", 56.0F);
      int safeInset = res.dp(context, 24.0F);
      // For example, a 660 panel plus 96 takes a 756 slot. A 2400-wide screen leaves 1644, which
      // covers a 168 button plus a 72 inset.
      return screenWidth - panelSlot >= buttonSlot + safeInset;
   }

   private final Integer nativeHeight(Context context, boolean playing, boolean expanded) {
      Integer height = null;
      Method method = getHeight;
      if (method != null) {
         measuringBase.set(true);

         Object result;
         try {
            // The target is called as a static method with the context and the two flags in that
            // order.
            result = method.invoke(null, context, playing, expanded);
         } catch (Throwable e) {
            HookLog.INSTANCE.w("native panel height", e);
            // A failed call returns null, and fits treats null as fitting.
            return height;
         } finally {
            // The flag is cleared in finally, so it is reset even when the call throws.
            measuringBase.set(false);
         }

         // Any result that is not an Integer leaves the height null.
         if (result instanceof Integer) {
            height = (Integer)result;
         }
      }

      return height;
   }
}
