package io.github.talnovo.mivolumeenhanced;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.DelayedTaskState;
import unnamed.ModuleConfigLoader;
import unnamed.StateBundleHolder;
import unnamed.LazyInitializer;
import unnamed.ComponentActivity;
import unnamed.ContentLayoutParams;
import unnamed.Failures;
import unnamed.ComposeView;
import unnamed.ListenerRegistry;
import unnamed.ContextHolder;
import unnamed.WindowUtils;
import unnamed.SavedStateController;
import unnamed.EdgeToEdgeController;
import unnamed.LifecycleState;
import unnamed.ViewTreeUtils;
import unnamed.ComposableLambda;
import unnamed.ViewTreeLifecycleUtils;
import unnamed.ProviderFactory;
import unnamed.ActivityResultHandler;
import unnamed.SavedStateProvider;
import unnamed.ViewTreeViewModelUtils;
import unnamed.LifecycleRegistry;
import unnamed.ActivityResultLauncherHolder;
import unnamed.LifecycleObserver;
import unnamed.ComposeContentHolder;

/**
 * Shows the configuration screen in Compose, backed by a ModuleConfigLoader.
 */
public final class MainActivity extends ComponentActivity {
   public static final int $stable = 0;

   /**
    * Wires the component-activity helpers by hand. Each storeStoreFence makes an object's field
    * writes visible before that object is stored in a field or handed to a registry.
    */
   public MainActivity() {
      LifecycleRegistry lifecycle = new LifecycleRegistry(this);
      this.lifecycleRegistry = lifecycle;
      ContextHolder contextHolder = new ContextHolder();
      CopyOnWriteArraySet contextListeners = contextHolder.listeners = new CopyOnWriteArraySet<>();
      VarHandle.storeStoreFence();
      this.contextAwareHelper = contextHolder;
      ListenerRegistry menuHost = new ListenerRegistry((byte) 15, false);
      menuHost.value = new CopyOnWriteArrayList<>();
      VarHandle.storeStoreFence();
      this.menuHostHelper = menuHost;
      ListenerRegistry savedStateHolder = this.savedStateRegistryController = ViewTreeUtils.createSavedStateRegistryController(this);
      DelayedTaskState fullyDrawnExecutor = new DelayedTaskState();
      fullyDrawnExecutor.activity = this;
      // The fully-drawn watch ends 10000 ms (10 s) after construction, measured on the uptime
      // clock.
      fullyDrawnExecutor.endWatchTimeMillis = SystemClock.uptimeMillis() + 10000L;
      VarHandle.storeStoreFence();
      this.reportFullyDrawnExecutor = fullyDrawnExecutor;
      ProviderFactory fullyDrawnFactory = new ProviderFactory((byte) 1);
      fullyDrawnFactory.owner = this;
      VarHandle.storeStoreFence();
      this.fullyDrawnReporter = new LazyInitializer(fullyDrawnFactory);
      StateBundleHolder resultRegistry = new StateBundleHolder();
      resultRegistry.requestCodeToKey = new LinkedHashMap<>();
      resultRegistry.keyToRequestCode = new LinkedHashMap<>();
      resultRegistry.launchedKeys = new ArrayList<>();
      resultRegistry.keyToCallback = new LinkedHashMap<>();
      resultRegistry.parsedPendingResults = new LinkedHashMap<>();
      resultRegistry.pendingResults = new Bundle();
      this.activityResultRegistry = resultRegistry;
      this.onConfigurationChangedListeners = new CopyOnWriteArrayList<>();
      this.onTrimMemoryListeners = new CopyOnWriteArrayList<>();
      this.onNewIntentListeners = new CopyOnWriteArrayList<>();
      this.onMultiWindowModeChangedListeners = new CopyOnWriteArrayList<>();
      this.onPictureInPictureModeChangedListeners = new CopyOnWriteArrayList<>();
      this.onUserLeaveHintListeners = new CopyOnWriteArrayList<>();
      this.onPictureInPictureUiStateChangedListeners = new CopyOnWriteArrayList<>();
      ProviderFactory viewModelFactory = new ProviderFactory((byte) 2);
      viewModelFactory.owner = this;
      VarHandle.storeStoreFence();
      this.defaultViewModelProviderFactory = new LazyInitializer(viewModelFactory);
      ProviderFactory savedStateFactory = new ProviderFactory((byte) 3);
      savedStateFactory.owner = this;
      VarHandle.storeStoreFence();
      this.savedStateViewModelFactory = new LazyInitializer(savedStateFactory);
      // Observers are added while the lifecycle is still INITIALIZED, so they receive every later
      // transition.
      ActivityResultHandler firstObserver = new ActivityResultHandler((byte) 0);
      firstObserver.owner = this;
      VarHandle.storeStoreFence();
      lifecycle.addObserver(firstObserver);
      ActivityResultHandler secondObserver = new ActivityResultHandler((byte) 1);
      secondObserver.owner = this;
      VarHandle.storeStoreFence();
      lifecycle.addObserver(secondObserver);
      LifecycleObserver lifecycleObserver = new LifecycleObserver((byte) 0);
      lifecycleObserver.owner = this;
      VarHandle.storeStoreFence();
      lifecycle.addObserver(lifecycleObserver);
      ((SavedStateController) savedStateHolder.value).attach();
      LifecycleState state = lifecycle.state;
      if (state != LifecycleState.INITIALIZED && state != LifecycleState.CREATED) {
         throw new IllegalArgumentException(
               ("Failed to enable `SavedStateHandle` for `" + this + "`. The `Lifecycle.State` must be `INITIALIZED` or `CREATED`, but was `" + state + "`. You must call `enableSavedStateHandles()` before the `Lifecycle.State` moves to `STARTED`.")
                  .toString()
         );
      }

      Failures.enableSavedStateHandles(this, this);
      EdgeToEdgeController savedStateRegistry = this.savedStateRegistry();
      SavedStateProvider resultStateProvider = new SavedStateProvider((byte) 0);
      resultStateProvider.owner = this;
      VarHandle.storeStoreFence();
      // Activity-result state is saved under this key, and restored state is looked up by the same
      // key.
      savedStateRegistry.registerSavedStateProvider("android:support:activity-result", resultStateProvider);
      ActivityResultLauncherHolder launcherHolder = new ActivityResultLauncherHolder();
      launcherHolder.activity = this;
      VarHandle.storeStoreFence();
      // If a context already exists, the holder is notified at once; adding it to the listeners
      // covers contexts that arrive later.
      ComponentActivity availableContext = contextHolder.context;
      if (availableContext != null) {
         launcherHolder.onContextAvailable(availableContext);
      }

      contextListeners.add(launcherHolder);
      ProviderFactory dispatcherFactory = new ProviderFactory((byte) 5);
      dispatcherFactory.owner = this;
      VarHandle.storeStoreFence();
      this.onBackPressedDispatcher = new LazyInitializer(dispatcherFactory);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = this.getWindow();
      boolean darkMode = false;
      Objects.requireNonNull(window);
      // Fetching the decor view first makes the window create it before its flags, colours and
      // attributes change.
      window.getDecorView();
      WindowUtils.layoutBehindSystemBars(window);
      window.setStatusBarColor(0);
      window.setNavigationBarColor(0);
      WindowManager.LayoutParams attributes = window.getAttributes();
      // Mode 3 is the platform's "always" cutout mode, letting content extend into cutouts on
      // every edge. Attributes are written back only when they differ.
      if (attributes.layoutInDisplayCutoutMode != 3) {
         attributes.layoutInDisplayCutoutMode = 3;
         window.setAttributes(attributes);
      }

      window.setStatusBarContrastEnforced(false);
      window.setNavigationBarContrastEnforced(false);
      // The night bits of uiMode (mask 48) equal 32 in dark mode. The bar icons then switch to
      // their non-light style.
      if ((this.getResources().getConfiguration().uiMode & 48) == 32) {
         darkMode = true;
      }

      Window currentWindow = this.getWindow();
      this.getWindow().getDecorView();
      EdgeToEdgeController controller = (EdgeToEdgeController) WindowUtils.insetsController(currentWindow).impl;
      controller.setLightStatusBars(!darkMode);
      controller.setLightNavigationBars(!darkMode);
      ModuleConfigLoader loader = new ModuleConfigLoader(this);
      ComposeContentHolder contentHolder = new ComposeContentHolder((byte) 0);
      contentHolder.target = loader;
      VarHandle.storeStoreFence();
      ComposableLambda content = new ComposableLambda(-138035878, true, contentHolder);
      ViewGroup.LayoutParams defaultParams = ContentLayoutParams.DEFAULT;
      View childAt = ((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
      ComposeView existingView;
      // If the content frame already holds a ComposeView, only its content is replaced, and no
      // second view is added.
      if (childAt instanceof ComposeView) {
         existingView = (ComposeView) childAt;
      } else {
         existingView = null;
      }

      if (existingView != null) {
         existingView.setParentCompositionContext(null);
         existingView.setContent(content);
      } else {
         ComposeView composeView = new ComposeView(this);
         composeView.contentState = WindowUtils.mutableStateOf(null);
         VarHandle.storeStoreFence();
         composeView.setParentCompositionContext(null);
         composeView.setContent(content);
         View decorView = this.getWindow().getDecorView();
         // Register this activity as the view tree owners where none is set yet.
         if (ViewTreeUtils.findViewTreeLifecycleOwner(decorView) == null) {
            decorView.setTag(2131099752, this);
         }

         if (ViewTreeViewModelUtils.findViewTreeViewModelStoreOwner(decorView) == null) {
            decorView.setTag(2131099756, this);
         }

         if (ViewTreeLifecycleUtils.findViewTreeSavedStateRegistryOwner(decorView) == null) {
            decorView.setTag(2131099755, this);
         }

         // The owner tags are set before the view is attached, so lookups from the ComposeView
         // find this activity.
         this.setContentView(composeView, ContentLayoutParams.DEFAULT);
      }
   }
}
