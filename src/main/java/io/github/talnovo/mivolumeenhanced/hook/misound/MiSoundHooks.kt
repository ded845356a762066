/*
 * Installs Xposed hooks in the MiSound process that restyle its per-app volume panel and let
 * another process open it. `install` hooks window creation first, then finds the controller class
 * and hooks its constructors, lifecycle methods, pager adapter, page callback and slider column
 * classes. A broadcast receiver anchors and styles the card, then calls `expand`, which reaches
 * the live controller, a static instance or, as a last resort, a click on the floating ball.
 * Objects shared between hooks (controller, ball, pager callback, attach listener) are held in
 * weak references, and slider animators in weak maps keyed by their SeekBar.
 */
package io.github.talnovo.mivolumeenhanced.hook.misound

import android.animation.ObjectAnimator
import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics
import io.github.talnovo.mivolumeenhanced.hook.core.FieldRef
import io.github.talnovo.mivolumeenhanced.hook.core.HookLog
import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions
import io.github.talnovo.mivolumeenhanced.hook.core.ProcessContext
import io.github.talnovo.mivolumeenhanced.hook.core.after
import io.github.talnovo.mivolumeenhanced.hook.core.around
import io.github.talnovo.mivolumeenhanced.hook.core.before
import io.github.talnovo.mivolumeenhanced.hook.core.find
import io.github.talnovo.mivolumeenhanced.hook.core.hierarchy
import io.github.talnovo.mivolumeenhanced.hook.core.method
import io.github.talnovo.mivolumeenhanced.hook.core.overloadId
import io.github.libxposed.api.XposedInterface
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.HashSet
import java.util.WeakHashMap

object MiSoundHooks {
    /**
     * Reads the outer-instance field of an inner class; `hookPageSelected` uses it to reach the
     * controller that owns a page callback.
     */
    private val OUTER = FieldRef("this\$0")
    /**
     * Statuses that `expand` treats as still closing; the dismiss hook sets 301 itself while the
     * card slides out.
     */
    private val CLOSING_STATES = setOf(300, 301)
    /**
     * Static field on the controller class that `findInstance` reads before falling back to the
     * static `j(Context)` call.
     */
    private val instanceField = FieldRef("E")

    private var controller = WeakReference<Any?>(null)
    private var ball = WeakReference<View?>(null)
    /**
     * True only while the ball is GONE because `syncBall` hid it, so turning the option off
     * restores only a ball this code hid.
     */
    private var ballHiddenByUs = false
    private var pagerCallback = WeakReference<Any?>(null)
    private var pagerAttach = WeakReference<View.OnAttachStateChangeListener?>(null)
    /**
     * Cached result of `unregisterMethod`, checked against each pager and callback before it is
     * reused.
     */
    private var unregisterPageCallback: Method? = null
    /**
     * One reusable animator per slider; `keyTargets` keeps the value it is heading to, so a
     * repeated update with the same target does not restart it.
     */
    private val keyAnimators = WeakHashMap<SeekBar, ObjectAnimator>()
    private val keyTargets = WeakHashMap<SeekBar, Int>()
    private val itemViewRef = FieldRef("itemView")

    /**
     * Window hooks are installed even when the controller class is missing; in that case the
     * method returns before the receiver and option listener are registered. A failure inside
     * `hookController` is only recorded, and setup continues.
     */
    fun install(xi: XposedInterface, loader: ClassLoader) {
        hookWindows(xi)
        val c = controllerClass(loader)
        if (c == null) {
            Diagnostics.missing("misound_panel", "per-app volume controller not found in this MiSound build")
            return
        }
        try {
            hookController(xi, c, loader)
            Diagnostics.ok("misound_panel", "hooked ${c.name}")
        } catch (e: Throwable) {
            Diagnostics.failed("misound_panel", e)
        }
        // The receiver is registered only once a context exists, and it is exported so the expand
        // action can come from another process.
        ProcessContext.whenReady { context ->
            context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // A missing rotation extra arrives as -1, and missing bounds arrive as null.
                    AppVolumeCard.anchorTo(intent.getIntArrayExtra("bar_bounds"), intent.getIntExtra("bar_rotation", -1))
                    SliderLook.update(intent.getBundleExtra("slider_style"))
                    expand(context)
                }
            }, IntentFilter("io.github.talnovo.mivolumeenhanced.action.EXPAND_APP_VOLUME"), Context.RECEIVER_EXPORTED)
        }
        HookOptions.INSTANCE.addListener { syncBall() }
    }

    /**
     * Tries the fixed class name first. Otherwise it takes the first field type of VolumeUIService
     * in the same package that itself declares a field whose type name ends in
     * MediaVolumePageView. Returns null if neither is found.
     */
    private fun controllerClass(loader: ClassLoader): Class<*>? {
        loader.find("com.miui.misound.playervolume.a")?.let { return it }
        val service = loader.find("com.miui.misound.playervolume.VolumeUIService") ?: return null
        return service.declaredFields.map { it.type }
            .firstOrNull { type ->
                type.name.startsWith("com.miui.misound.playervolume.") &&
                    type.declaredFields.any { it.type.name.endsWith("MediaVolumePageView") }
            }
    }

    private fun hookController(xi: XposedInterface, c: Class<*>, loader: ClassLoader) {
        for (constructor in c.declaredConstructors) {
            // Every controller constructor records the new instance, so `expand` can reach it
            // without waiting for a lifecycle call.
            xi.after(constructor, overloadId("misound-controller-ctor", constructor)) { chain, _ ->
                controller = WeakReference(chain.thisObject)
            }
        }
        // After `n`, `y` and `u`, the controller is remembered and the ball is synced from the
        // panel; only `y` also slides the card in.
        c.method("n", 0)?.let {
            xi.after(it, "misound-controller-n") { chain, _ ->
                val panel = remember(chain.thisObject)
                syncBall(panel)
                AppVolumeCard.layout(panel)
            }
        }
        c.method("y", 0)?.let {
            xi.after(it, "misound-controller-y") { chain, _ ->
                val panel = remember(chain.thisObject)
                syncBall(panel)
                AppVolumeCard.layout(panel)
                AppVolumeCard.slide(panel, true)
            }
        }
        c.method("u", 0)?.let {
            xi.after(it, "misound-controller-u") { chain, _ ->
                val panel = remember(chain.thisObject)
                syncBall(panel)
                // With no players, the column list is emptied so the next `expand` rebuilds the
                // pager.
                if (panel.players.isNullOrEmpty()) panel.columns?.clear()
            }
        }
        c.method("g", 0)?.let { hookDismiss(xi, it) }
        c.method("m", 0)?.let { hookPagerRegistrations(xi, c, loader, it) }
        hookAdapter(xi, c, loader)
        hookPageSelected(xi, c, loader)
        hookColumns(xi, c, loader)
    }

    /**
     * Only when status is 5000 does the hook replace the original call and return null without
     * proceeding. In any other status the original runs unchanged. Setting 301 makes `expand` wait
     * while `finishDismiss` runs 200 ms later.
     */
    private fun hookDismiss(xi: XposedInterface, method: Method) {
        xi.around(method, "misound-controller-dismiss") { chain ->
            val panel = PanelController(chain.thisObject!!)
            if (panel.status != 5000) return@around chain.proceed()
            // Slide the card out first and remove the window once the motion is over
            panel.status = 301
            AppVolumeCard.slide(panel, false)
            (panel.handler ?: ProcessContext.main).postDelayed(Runnable {
                finishDismiss(panel)
            }, 200L)
            null
        }
    }

    /**
     * The adapter is the first nested class with an ancestor whose name ends in Adapter, or else
     * the `$i` nested class. If neither exists, only a warning is logged and no adapter hooks are
     * installed.
     */
    private fun hookAdapter(xi: XposedInterface, c: Class<*>, loader: ClassLoader) {
        val adapter = c.declaredClasses.firstOrNull { type ->
            type.hierarchy().drop(1).any { it.name.endsWith("Adapter") }
        } ?: loader.find("${c.name}\$i") ?: run {
            HookLog.w("MiSound pager adapter not found")
            return
        }
        // The adapter's `e` field is read as the list of page views, indexed by adapter position.
        val holder = FieldRef("e")
        for (constructor in adapter.declaredConstructors) {
            xi.after(constructor, overloadId("misound-adapter-ctor", constructor)) { chain, _ ->
                (holder.get(chain.thisObject) as? List<*>)?.forEach { item ->
                    (item as? View)?.let { AppVolumeCard.sizeSliders(it) }
                }
            }
        }
        adapter.method("onCreateViewHolder", 2)?.let { method ->
            xi.after(method, "misound-adapter-create") { _, result ->
                val view = itemViewRef.get(result) as? View ?: return@after
                // Item views lose their click handling, and their children may draw outside the
                // item bounds.
                view.setOnClickListener(null)
                view.isClickable = false
                (view as? ViewGroup)?.clipChildren = false
            }
        }
        adapter.method("onBindViewHolder", 2)?.let { method ->
            xi.around(method, "misound-adapter-bind") { chain ->
                val position = chain.getArg(1) as? Int
                // Position is argument 1; `getOrNull` yields null for an out-of-range position,
                // and then nothing is detached.
                val page = position?.let { (holder.get(chain.thisObject) as? List<*>)?.getOrNull(it) } as? View
                // A page view can only have one parent, so detach it before it is bound again
                (page?.parent as? ViewGroup)?.removeView(page)
                val result = chain.proceed()
                (itemViewRef.get(chain.getArg(0)) as? View)?.let { AppVolumeCard.sizeSliders(it) }
                result
            }
        }
    }

    private fun hookColumns(xi: XposedInterface, c: Class<*>, loader: ClassLoader) {
        // Columns are the concrete nested classes whose hierarchy declares a SeekBar field,
        // falling back to the `$j` and `$h` classes.
        val columns = c.declaredClasses.filterNot { Modifier.isAbstract(it.modifiers) }
            .filter { type -> type.hierarchy().any { t -> t.declaredFields.any { SeekBar::class.java.isAssignableFrom(it.type) } } }
            .ifEmpty { listOfNotNull(loader.find("${c.name}\$j"), loader.find("${c.name}\$h")) }
        // An inherited `f` shared by several columns is hooked only once, because `add` returns
        // false for a method already seen.
        val updates = HashSet<Method>()
        for (column in columns) {
            column.method("a", 0)?.takeUnless { Modifier.isAbstract(it.modifiers) }?.let {
                xi.after(it, "misound-column-init:${column.name}") { chain, _ ->
                    val slider = seekBarOf(chain.thisObject) ?: return@after
                    AppVolumeCard.sizeColumn(slider, rootOf(chain.thisObject))
                }
            }
            for (type in column.hierarchy()) {
                val method = type.method("f", 1)
                if (method == null || !updates.add(method)) continue
                xi.around(method, overloadId("misound-column-update", method)) { chain ->
                    val key = seekBarOf(chain.thisObject) as? SeekBar ?: run {
                        Diagnostics.hit("misound_column_guard", "slider update skipped before the slider was bound")
                        return@around null
                    }
                    // Progress before the update is the start point of the animation.
                    val previous = key.progress
                    val result = chain.proceed()
                    animateKeyChange(key, previous)
                    result
                }
            }
        }
    }

    private fun hookPageSelected(xi: XposedInterface, c: Class<*>, loader: ClassLoader) {
        pageCallbackClass(c, loader)?.let { callback ->
            callback.method("onPageSelected", 1)?.let { method ->
                xi.after(method, "misound-page-selected") { chain, _ ->
                    val selected = chain.getArg(0) as? Int ?: return@after
                    // Uses the callback's own outer controller, else the last remembered one.
                    val panel = OUTER.get(chain.thisObject)?.let(::PanelController) ?: controller.get()?.let(::PanelController) ?: return@after
                    panel.viewPager?.let { AppVolumeCard.sizeSliders(it) }
                    val indicator = panel.indicator ?: return@after
                    // Each indicator dot is styled, and only the dot at the selected index is
                    // marked active.
                    for (index in 0 until indicator.childCount) AppVolumeCard.styleDot(indicator.getChildAt(index), index == selected)
                }
            }
        }
    }

    /**
     * Constructor hooks capture the newest page callback and attach listener. Before `m` runs,
     * both are removed from the current pager so that rebuilding does not stack registrations.
     */
    private fun hookPagerRegistrations(xi: XposedInterface, c: Class<*>, loader: ClassLoader, method: Method) {
        pageCallbackClass(c, loader)?.let { callback ->
            for (constructor in callback.declaredConstructors) {
                xi.after(constructor, overloadId("misound-page-callback-ctor", constructor)) { chain, _ ->
                    pagerCallback = WeakReference(chain.thisObject)
                }
            }
        }
        (c.declaredClasses.firstOrNull { View.OnAttachStateChangeListener::class.java.isAssignableFrom(it) }
            ?: loader.find("${c.name}\$d"))?.let { attach ->
            for (constructor in attach.declaredConstructors) {
                xi.after(constructor, overloadId("misound-pager-attach-ctor", constructor)) { chain, _ ->
                    pagerAttach = WeakReference(chain.thisObject as? View.OnAttachStateChangeListener)
                }
            }
        }
        // Drop the registrations of the previous pager setup before the controller builds a new one
        xi.before(method, "misound-controller-m") { chain ->
            val panel = PanelController(chain.thisObject!!)
            val pager = panel.viewPager ?: return@before
            pagerCallback.get()?.let { previous ->
                pagerCallback = WeakReference(null)
                runCatching { unregisterMethod(pager, previous)?.invoke(pager, previous) }
                    .onFailure { HookLog.w("unregister the previous page callback", it) }
            }
            pagerAttach.get()?.let {
                pagerAttach = WeakReference(null)
                pager.removeOnAttachStateChangeListener(it)
            }
        }
    }

    private fun hookWindows(xi: XposedInterface) {
        // Covers every `WindowManagerImpl.addView` overload whose first two parameters are a View
        // and a layout params type.
        val manager = Class.forName("android.view.WindowManagerImpl")
        manager.declaredMethods.filterTo(ArrayList()) {
            it.name == "addView" && it.parameterCount >= 2 &&
                View::class.java.isAssignableFrom(it.parameterTypes[0]) &&
                ViewGroup.LayoutParams::class.java.isAssignableFrom(it.parameterTypes[1])
        }.forEach { method ->
            xi.around(method, overloadId("misound-add-view", method)) { chain ->
                val view = chain.getArg(0) as? View ?: return@around chain.proceed()
                // Arguments of other types pass straight through.
                val params = chain.getArg(1) as? WindowManager.LayoutParams ?: return@around chain.proceed()
                // 2020 is the volume overlay window type
                if (params.type != 2020 &&
                    params.type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                ) return@around chain.proceed()
                // The ball is remembered (preferring an inner FloatingActionButton) even when its
                // window is suppressed, so `tapBall` and `syncBall` can still use it. Returning
                // null skips `addView`, so that window is never shown.
                if (isFloatingBall(view, params)) {
                    ball = WeakReference(findFab(view) ?: view)
                    if (HookOptions.INSTANCE.current.appVolumeEntry) {
                        Diagnostics.hit("misound_ball", "floating ball not added, the entry replaces it")
                        return@around null
                    }
                } else if (view.javaClass.name.contains("MediaVolumePageView")) {
                    // The page window is stripped of dimming and blur: both flags are cleared, and
                    // dim amount and blur radius are set to zero.
                    params.flags = params.flags and (WindowManager.LayoutParams.FLAG_DIM_BEHIND or WindowManager.LayoutParams.FLAG_BLUR_BEHIND).inv()
                    params.dimAmount = 0f
                    params.setBlurBehindRadius(0)
                }
                chain.proceed()
            }
        }
    }

    private fun isFloatingBall(view: View, params: WindowManager.LayoutParams): Boolean {
        // A ball window is WRAP_CONTENT in both dimensions, belongs to com.miui.misound, and
        // contains the close button id or a FloatingActionButton. `getIdentifier` returns 0 when
        // the id is absent, so only the FAB check then applies.
        if (params.width != WindowManager.LayoutParams.WRAP_CONTENT || params.height != WindowManager.LayoutParams.WRAP_CONTENT) return false
        val context = view.context ?: return false
        if (context.packageName != "com.miui.misound") return false
        val id = context.resources.getIdentifier("miui_volume_close_button", "id", "com.miui.misound")
        return (id != 0 && view.findViewById<View?>(id) != null) || findFab(view) != null
    }

    private fun remember(controller: Any): PanelController {
        this.controller = WeakReference(controller)
        return PanelController(controller)
    }

    /**
     * Both lookups swallow failures, so any error yields null.
     */
    private fun findInstance(context: Context): Any? {
        val c = controllerClass(context.classLoader) ?: return null
        instanceField.resolve(c)?.runCatching { get(null) }?.getOrNull()?.let { return it }
        return runCatching {
            c.getDeclaredMethod("j", Context::class.java).apply { isAccessible = true }.invoke(null, context)
        }.getOrNull()
    }

    /**
     * Order of fallbacks: remembered controller, static instance, then a ball click. Status 5000
     * is a no-op. From a closing status, attempts 0, 1 and 2 each schedule another try 350 ms
     * later, so a fourth call with attempt 3 gives up.
     */
    private fun expand(context: Context, attempt: Int = 0) {
        val target = controller.get() ?: findInstance(context)?.also { controller = WeakReference(it) } ?: run {
            tapBall()
            return
        }
        val panel = PanelController(target)
        if (panel.status == 5000) return
        if (panel.status in CLOSING_STATES) {
            // Retry a few times while the panel is still closing
            if (attempt < 3) ProcessContext.main.postDelayed({ expand(context, attempt + 1) }, 350L)
            return
        }
        runCatching {
            panel.status = 0
            val oldColumn = panel.mediaColumn
            panel.call("u")
            if (panel.players.isNullOrEmpty()) panel.columns?.clear()
            // Identity comparison: a different media column object after `u` means the pages must
            // be rebuilt even when columns exist.
            val columnChanged = panel.mediaColumn !== oldColumn
            val rebuilt = if (panel.columns.isNullOrEmpty()) {
                panel.call("f")
                true
            } else {
                columnChanged
            }
            val pager = panel.viewPager
            // The adapter is read reflectively and is null when there is no pager or no
            // `getAdapter`; `m` rebuilds the pager in that case or after a rebuild.
            val adapter = pager?.let { it.javaClass.method("getAdapter", 0)?.invoke(it) }
            if (adapter == null || rebuilt) panel.call("m")
            pager?.visibility = View.VISIBLE
            AppVolumeCard.layout(panel)
            panel.status = 0
            panel.call("y")
            Diagnostics.hit("misound_expand", "opened from the volume panel entry, pager rebuilt=$rebuilt")
        }.onFailure { HookLog.e("open the per-app volume panel", it); tapBall() }
    }

    /**
     * Each step catches its own failure, so the window is still removed and status reset to 0 even
     * if `p` throws.
     */
    private fun finishDismiss(panel: PanelController) {
        panel.runCatching { call("p") }.onFailure { HookLog.w("panel cleanup", it) }
        panel.runCatching {
            val view = pageView
            // The panel's own WindowManager is preferred, and the view's context service is used
            // otherwise. Removal happens only while the view is still attached.
            if (view?.isAttachedToWindow == true) (windowManager ?: view.context.getSystemService(WindowManager::class.java))?.removeViewImmediate(view)
        }.onFailure { HookLog.w("remove the panel window", it) }
        panel.status = 0
    }

    /**
     * Example: progress goes from 10 to 40 while the slider is shown. The bar is reset to 10 and
     * animated 10→40 over 200 ms, with 40 stored as the target. A further update to 40 during that
     * run puts the bar back at its animated value and lets the animation continue. An unchanged
     * value, or a hidden slider, cancels any animation instead.
     */
    private fun animateKeyChange(key: SeekBar, previous: Int) {
        val value = key.progress
        val animator = keyAnimators[key]
        if (value == previous || !key.isShown) {
            animator?.cancel()
            return
        }
        val target = keyTargets[key]
        if (animator?.isRunning == true && target == value) {
            key.progress = previous
            return
        }
        animator?.cancel()
        keyTargets[key] = value
        key.progress = previous
        (animator ?: ObjectAnimator().apply {
            setTarget(key)
            setPropertyName("progress")
            interpolator = DecelerateInterpolator()
            duration = 200
            keyAnimators[key] = this
        }).apply {
            setIntValues(previous, value)
            start()
        }
    }

    /**
     * Picks a nested class with an ancestor ending in OnPageChangeCallback that does not extend
     * Object directly, falling back to the `$e` class.
     */
    private fun pageCallbackClass(c: Class<*>, loader: ClassLoader): Class<*>? =
        c.declaredClasses.firstOrNull { type ->
            type.hierarchy().any { it.name.endsWith("OnPageChangeCallback") } && type.superclass != Any::class.java
        } ?: loader.find("${c.name}\$e")

    private fun unregisterMethod(pager: View, callback: Any): Method? {
        unregisterPageCallback?.takeIf {
            it.declaringClass.isInstance(pager) && it.parameterTypes[0].isInstance(callback)
        }?.let { return it }
        // Searches public methods for a one-argument unregister that accepts this callback, and
        // caches the result even when it is null.
        return pager.javaClass.methods.firstOrNull {
            it.name == "unregisterOnPageChangeCallback" && it.parameterCount == 1 && it.parameterTypes[0].isInstance(callback)
        }.also { unregisterPageCallback = it }
    }

    private fun tapBall() {
        // Without a remembered ball, nothing can open the panel, so only a warning is logged.
        val view = ball.get() ?: run {
            HookLog.w("no way to open the per-app volume panel")
            return
        }
        view.performClick()
    }

    private fun syncBall(panel: PanelController? = null) {
        // Falls back to the panel's floating button and remembers it; with neither, nothing
        // changes.
        val view = ball.get() ?: panel?.floatingButton?.also { ball = WeakReference(it) } ?: return
        if (HookOptions.INSTANCE.current.appVolumeEntry) {
            if (view.visibility != View.GONE) {
                view.visibility = View.GONE
                ballHiddenByUs = true
            }
        } else if (ballHiddenByUs) {
            view.visibility = View.VISIBLE
            ballHiddenByUs = false
        }
    }

    /**
     * First View field, walking up the hierarchy, that is neither a SeekBar nor an ImageView.
     */
    private fun rootOf(panel: Any): View? = panel.fieldValue {
        View::class.java.isAssignableFrom(it) && !SeekBar::class.java.isAssignableFrom(it) && !ImageView::class.java.isAssignableFrom(it)
    }

    private fun seekBarOf(panel: Any): View? = panel.fieldValue { SeekBar::class.java.isAssignableFrom(it) }

    // Value of the first field, walking up the class hierarchy, whose type matches
    private fun Any.fieldValue(match: (Class<*>) -> Boolean): View? = javaClass.hierarchy()
        .firstNotNullOfOrNull { cls -> cls.declaredFields.firstOrNull { match(it.type) } }
        ?.apply { isAccessible = true }?.get(this) as? View

    /**
     * Depth-first, pre-order search that returns the first view whose class name contains
     * FloatingActionButton.
     */
    private fun findFab(view: View): View? {
        if (view.javaClass.name.contains("FloatingActionButton")) return view
        if (view !is ViewGroup) return null
        for (index in 0 until view.childCount) findFab(view.getChildAt(index))?.let { return it }
        return null
    }
}
