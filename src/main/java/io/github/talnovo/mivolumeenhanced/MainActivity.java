/*
 * Sets up an edge-to-edge window and hosts the module's Compose settings screen. It makes the
 * system bars transparent, turns off their contrast scrims, and picks bar icon styles from the
 * night-mode bit. It then hands a ModuleConfigLoader to ComposeContentHolder to build the
 * composable content. If the content frame already holds a ComposeView, that view gets the new
 * content. Otherwise a fresh ComposeView is created, the view tree owners are wired, and it
 * becomes the content view.
 */
package io.github.talnovo.mivolumeenhanced;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.ComposeContentHolder;
import unnamed.ModuleConfigLoader;

public final class MainActivity extends ComponentActivity {
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = this.getWindow();
      // Reading the decor view makes the window create it before the inset and attribute calls
      // below work on it.
      window.getDecorView();
      // With false, the app draws behind the status and navigation bars and has to handle insets
      // itself.
      WindowCompat.setDecorFitsSystemWindows(window, false);
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
      WindowManager.LayoutParams attributes = window.getAttributes();
      // The "always" cutout mode lets content extend into cutouts on every edge. Attributes are
      // written back only when they differ.
      if (attributes.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
         attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
         window.setAttributes(attributes);
      }

      // Without these calls the system may draw a translucent scrim behind the bars, covering the
      // transparent colors set above.
      window.setStatusBarContrastEnforced(false);
      window.setNavigationBarContrastEnforced(false);
      // In dark mode the bar icons switch to their non-light style.
      boolean darkMode = (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

      WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
      // A light appearance means dark icons. In day mode darkMode is false, so the icons are dark
      // on the light background.
      controller.setAppearanceLightStatusBars(!darkMode);
      controller.setAppearanceLightNavigationBars(!darkMode);
      ModuleConfigLoader loader = new ModuleConfigLoader(this);
      Function2<Composer, Integer, Unit> content = ComposeContentHolder.content(loader);
      ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Reusing a ComposeView already under the content frame replaces its content instead of
      // adding a second view.
      View childAt = ((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
      if (childAt instanceof ComposeView existingView) {
         // With a null parent context the view falls back to a recomposer tied to its window.
         existingView.setParentCompositionContext(null);
         existingView.setContent(content);
      } else {
         ComposeView composeView = new ComposeView(this);
         composeView.setParentCompositionContext(null);
         composeView.setContent(content);
         View decorView = this.getWindow().getDecorView();
         // Register this activity as the view tree owners where none is set yet.
         if (ViewTreeLifecycleOwner.get(decorView) == null) {
            ViewTreeLifecycleOwner.set(decorView, this);
         }

         if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            ViewTreeViewModelStoreOwner.set(decorView, this);
         }

         if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            ViewTreeSavedStateRegistryOwner.set(decorView, this);
         }

         // The owners are set before this call because the ComposeView looks them up from the
         // decor view when it attaches.
         this.setContentView(composeView, defaultParams);
      }
   }
}
