/*
 * Installs Xposed hooks on the MIUI SystemUI volume panel classes and forwards their inflation,
 * layout, show/hide and animation events to the AncRow and AppVolumeEntry helpers. install hooks
 * the ringer layout at once, then posts the other hook groups to ProcessContext.main, each wrapped
 * so that a thrown error is recorded in Diagnostics without stopping the rest. The panel height
 * and top-margin getters are wrapped to add or take away pixels, and the getters' callers are
 * deoptimized. Listener objects that only exist at runtime are hooked lazily through their
 * classes, and two flags keep those hooks from being installed again.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui

import android.content.Context
import android.view.View
import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics
import io.github.talnovo.mivolumeenhanced.hook.core.FieldRef
import io.github.talnovo.mivolumeenhanced.hook.core.MethodRef
import io.github.talnovo.mivolumeenhanced.hook.core.ProcessContext
import io.github.talnovo.mivolumeenhanced.hook.core.Res
import io.github.talnovo.mivolumeenhanced.hook.core.after
import io.github.talnovo.mivolumeenhanced.hook.core.around
import io.github.talnovo.mivolumeenhanced.hook.core.before
import io.github.talnovo.mivolumeenhanced.hook.core.boolArg
import io.github.talnovo.mivolumeenhanced.hook.core.find
import io.github.talnovo.mivolumeenhanced.hook.core.loaderId
import io.github.talnovo.mivolumeenhanced.hook.core.overloadId
import io.github.libxposed.api.XposedInterface
import unnamed.MiuiVolumeEnhanced
import java.lang.reflect.Method
import java.lang.reflect.Modifier

object VolumePanelHooks {
    /**
     * Reflective field handles read from panel objects at hook time; the animator and motion
     * handles both name mRingerModeLayout but are read from different classes.
     */
    private val ANIMATOR_EXPANDED = FieldRef("mExpanded")
    private val ANIMATOR_RINGER_LAYOUT = FieldRef("mRingerModeLayout")
    private val ANIMATOR_LISTENER = FieldRef("listener")
    private val MOTION_RINGER_LAYOUT = FieldRef("mRingerModeLayout")
    private val SLIDE_LISTENER = FieldRef("mAnimListener")
    /**
     * Called on the object returned by createRingerButtonArgs to read and overwrite its X delay.
     */
    private val GET_DELAY_X = MethodRef("getDelayX")
    private val SET_DELAY_X = MethodRef("setDelayX", Long::class.javaPrimitiveType!!)

    /**
     * Set once at least one slide listener method has been hooked; read and written only inside
     * synchronized(this) in hookSlideListener.
     */
    @Volatile
    private var slideListenerHooked = false

    /**
     * Set after the show/hide animator listener's onUpdate has been hooked, so later initView
     * calls skip the lookup.
     */
    @Volatile
    private var listenerHooked = false

    /**
     * The ringer layout class gates everything: when it is missing, none of the other hook groups
     * are installed.
     */
    fun install(xi: XposedInterface, classLoader: ClassLoader) {
        val ringerClass = classLoader.find("com.android.systemui.miui.volume.MiuiRingerModeLayout")
        if (ringerClass == null) {
            MiuiVolumeEnhanced.missing("MiuiRingerModeLayout missing")
            return
        }
        // Not wrapped in safeInstall, so a missing required ringer method throws out of install
        // before anything is posted.
        hookRingerLayout(xi, ringerClass)
        // Deferred to the main thread; a NoSuchMethodException from one group marks only that
        // group's id as failed.
        ProcessContext.main.post {
            safeInstall("panel_height") { hookPanelHeight(xi, classLoader) }
            safeInstall("panel_motion") { hookMotion(xi, classLoader) }
            safeInstall("show_hide") { hookShowHideAnimator(xi, classLoader) }
            safeInstall("expand_animation") { hookExpandAnimator(xi, classLoader) }
            safeInstall("dialog") { hookDialogView(xi, classLoader) }
            safeInstall("slide") { hookSlideAnim(xi, classLoader) }
        }
    }

    /**
     * Records ok whenever block returns normally, including when a hook function returned early
     * after reporting a missing class.
     */
    private inline fun safeInstall(id: String, block: () -> Unit) {
        try {
            block()
            Diagnostics.ok(id, "hooked")
        } catch (e: Throwable) {
            // Catches Throwable, so linkage and reflection errors are reported here as well as
            // ordinary exceptions.
            Diagnostics.failed(id, e)
        }
    }

    /**
     * onFinishInflate and updateExpandedH are required and throw if absent; the style and blur
     * methods are optional and skipped when missing.
     */
    private fun hookRingerLayout(xi: XposedInterface, ringerClass: Class<*>) {
        val classLoader = ringerClass.classLoader
        xi.after(
            ringerClass.getDeclaredMethod("onFinishInflate"),
            loaderId("ringer-inflate", classLoader)
        ) { chain, _ ->
            AncRow.inject(chain.thisObject)
            // Both helpers attach to the same layout instance after inflation, which lets the
            // later hooks find the row again through AncRow.of.
            AppVolumeEntry.inject(chain.thisObject)
        }
        xi.after(
            ringerClass.getDeclaredMethod(
                "updateExpandedH",
                Boolean::class.javaPrimitiveType!!,
                Boolean::class.javaPrimitiveType!!
            ),
            loaderId("ringer-expanded", classLoader)
        ) { chain, _ ->
            AncRow.of(chain.thisObject)?.onExpanded(chain.boolArg(0), chain.boolArg(1))
        }
        // Either method, when present, triggers a style refresh of the injected row and of the app
        // volume entry.
        for (name in listOf("updateResources", "onMaterialModeChanged")) {
            ringerClass.optional(name)
                ?.let { xi.after(it, loaderId("ringer-$name", classLoader)) { chain, _ ->
                    AncRow.of(chain.thisObject)?.refreshStyle()
                    AppVolumeEntry.refreshStyle()
                } }
        }
        // The collapsed-blur preparation is reported to the row as a collapsed state, with true
        // passed as the second flag.
        ringerClass.optional("prepareCollapsedBlurForShowAnimation")
            ?.let { xi.after(it, loaderId("ringer-collapsed-blur", classLoader)) { chain, _ ->
                AncRow.of(chain.thisObject)?.onExpanded(false, true)
            } }
    }

    private fun hookPanelHeight(xi: XposedInterface, classLoader: ClassLoader) {
        val resClass = classLoader.find("com.android.systemui.miui.volume.MiuiVolumeDialogRes")
        if (resClass == null) {
            MiuiVolumeEnhanced.missing("MiuiVolumeDialogRes missing")
            return
        }
        val heightMethod = resClass.getDeclaredMethod(
            "getHeight",
            Context::class.java,
            Boolean::class.javaPrimitiveType!!,
            Boolean::class.javaPrimitiveType!!
        )
        // Planner is attached to the same getter before it is wrapped below.
        Planner.INSTANCE.attach(heightMethod)
        // Adds the extra height of the injected row to the panel height.
        xi.around(heightMethod, loaderId("res-height", classLoader)) { chain ->
            val base = chain.proceed()
            // Results that are not Int pass through, and while Planner reports it is measuring the
            // base, the plain height is returned so the baseline carries no extra.
            if (base !is Int || Planner.INSTANCE.isMeasuringBase()) return@around base

            val mode = AncRow.forPanel(chain.boolArg(1))
            // Argument 2 picks expanded or collapsed extra, and a null row gives 0; for example a
            // base of 600 with an expanded extra of 80 returns 680.
            val extra = if (chain.boolArg(2)) mode?.expandedExtra() ?: 0 else mode?.collapsedExtra() ?: 0
            if (extra > 0) Diagnostics.hit("panel_height_extra", "+$extra px")
            base + extra
        }

        val marginMethod = resClass.getDeclaredMethod(
            "getMarginTop",
            Context::class.java,
            Boolean::class.javaPrimitiveType!!,
            Boolean::class.javaPrimitiveType!!,
            Int::class.javaPrimitiveType!!,
            Int::class.javaPrimitiveType!!
        )
        // AppVolumeEntry receives both getters before the margin getter is wrapped.
        AppVolumeEntry.attach(heightMethod, marginMethod)
        xi.around(marginMethod, loaderId("res-margin-top", classLoader)) { chain ->
            val base = chain.proceed()
            if (base !is Int) return@around base
            val compensation = AppVolumeEntry.marginOffset(
                chain.getArg(0) as Context,
                chain.boolArg(1),
                chain.boolArg(2)
            )
            // The result never drops below min(base, 0): base 40 with compensation 60 gives 0,
            // while base -10 with compensation 5 stays -10; zero or negative compensation leaves
            // base unchanged.
            if (compensation <= 0) base else (base - compensation).coerceAtLeast(minOf(base, 0))
        }

        // Runs after both getters are hooked, so callers compiled against them are sent back
        // through the hooked methods.
        deoptimizeCallers(xi, classLoader, resClass)
    }

    // Deoptimizes the resource class and the listed callers so that the hooked getters are not bypassed.
    private fun deoptimizeCallers(xi: XposedInterface, classLoader: ClassLoader, resClass: Class<*>) {
        // A null name set means every declared method of that caller class is deoptimized.
        val callers: Map<String, Set<String>?> = mapOf(
            "MiuiVolumeDialogMotion" to setOf(
                "getCollapsedStates",
                "getExpandedStates",
                "updateExpandBgSize",
                "updateExpandBgState"
            ),
            "MiuiVolumeDialogView" to setOf("updateDialogViewLP"),
            "DndPopupWindow" to null
        )
        // The sequence is lazy, so each caller class is looked up only while iterating, and a
        // class that is not found adds no methods.
        val methods = resClass.declaredMethods.asSequence() +
            callers.entries.asSequence().flatMap { entry ->
                val names = entry.value
                val callerClass = classLoader.find("com.android.systemui.miui.volume." + entry.key)
                if (callerClass == null) {
                    emptySequence()
                } else {
                    callerClass.declaredMethods.asSequence()
                        .filter { method -> names == null || names.contains(method.name) }
                }
            }
        var deoptimized = 0
        var failed = 0
        for (method in methods) {
            // Abstract methods have no body to deoptimize and are not counted.
            if (Modifier.isAbstract(method.modifiers)) continue
            // An exception from deoptimize counts as a failure, the same as a false result.
            if (runCatching { xi.deoptimize(method) }.getOrDefault(false)) {
                deoptimized++
            } else {
                failed++
            }
        }
        Diagnostics.ok("panel_height_deopt", "$deoptimized deoptimized, $failed not")
    }

    private fun hookMotion(xi: XposedInterface, classLoader: ClassLoader) {
        val motionClass = classLoader.find("com.android.systemui.miui.volume.MiuiVolumeDialogMotion") ?: run {
            MiuiVolumeEnhanced.missing("MiuiVolumeDialogMotion missing")
            return
        }
        // Runs before the motion code so the row is prepared for the expand state before the
        // states are computed; the layout is read from the motion object.
        motionClass.getDeclaredMethod("updateStateToExpand", Boolean::class.javaPrimitiveType!!)
            .let { xi.before(it, loaderId("motion-expand", classLoader)) { chain ->
                AncRow.of(MOTION_RINGER_LAYOUT.get(chain.thisObject))?.prepare(chain.boolArg(0))
            } }
        // After states are recomputed, the row reapplies its adjustments on top of them.
        motionClass.optional("updateStates", Boolean::class.javaPrimitiveType!!)
            ?.let { xi.after(it, loaderId("motion-states", classLoader)) { chain, _ ->
                AncRow.of(MOTION_RINGER_LAYOUT.get(chain.thisObject))?.reapply()
            } }
    }

    private fun hookShowHideAnimator(xi: XposedInterface, classLoader: ClassLoader) {
        val animatorClass = classLoader.find("com.android.systemui.miui.volume.VolumeShowHideAnimator") ?: run {
            MiuiVolumeEnhanced.missing("VolumeShowHideAnimator missing")
            return
        }
        animatorClass.getDeclaredMethod("initView", View::class.java, View::class.java, View::class.java)
            .let { xi.after(it, loaderId("show-hide-init", classLoader)) { chain, _ ->
                val view = chain.getArg(0) as View
                // If the ringer layout view cannot be found yet, joinShowHide posts one retry to
                // the view.
                joinShowHide(chain.thisObject, view, true)
                // The animator's listener field is read only after initView, so its class can be
                // hooked here.
                hookAnimatorListener(xi, chain.thisObject, classLoader)
            } }
        // After each X update, the entry first syncs to the animation and then ticks.
        animatorClass.getDeclaredMethod("setViewX")
            .let { xi.after(it, loaderId("show-hide-x", classLoader)) { _, _ ->
                AppVolumeEntry.syncAnimation()
                AppVolumeEntry.tick()
            } }
        animatorClass.getDeclaredMethod("onAnimComplete")
            .let { xi.after(it, loaderId("show-hide-complete", classLoader)) { chain, _ ->
                if (ANIMATOR_EXPANDED.get(chain.thisObject) == false) AppVolumeEntry.onHideComplete()
                else AppVolumeEntry.syncAnimation()
            } }
        animatorClass.getDeclaredMethod("cancel")
            .let { xi.after(it, loaderId("show-hide-cancel", classLoader)) { chain, _ ->
                if (ANIMATOR_EXPANDED.get(chain.thisObject) == false) AppVolumeEntry.onHideComplete()
            } }

        // A missing Kt class skips this hook, but a present class without the method throws and
        // fails the show_hide group.
        classLoader.find("com.android.systemui.miui.volume.VolumeShowHideAnimatorKt")
            ?.getDeclaredMethod(
                "createRingerButtonArgs",
                Boolean::class.javaPrimitiveType!!,
                Int::class.javaPrimitiveType!!,
                Float::class.javaPrimitiveType!!)
            ?.let { method ->
                xi.after(method, loaderId("show-hide-delay", classLoader)) { chain, args ->
                    if (chain.boolArg(0) && chain.getArg(1) as Int >= 2 && args != null) {
                        // Only when the first argument is true, the second is at least 2 and a
                        // result exists; any positive Long delay, whether 120 or 30, becomes 70,
                        // while zero or a non-Long result is left alone.
                        val delay = GET_DELAY_X.call(args)
                        if (delay is Long && delay > 0) SET_DELAY_X.invoke(args, 70L)
                    }
                }
            }
    }

    private fun hookExpandAnimator(xi: XposedInterface, classLoader: ClassLoader) {
        val animatorClass = classLoader.find("com.android.systemui.miui.volume.VolumeExpandCollapsedAnimator") ?: run {
            MiuiVolumeEnhanced.missing("VolumeExpandCollapsedAnimator missing")
            return
        }
        // Picks the first frame-callback lambda with two parameters whose first parameter is the
        // animator, taking the animator as an argument rather than as the receiver.
        val callback = animatorClass.declaredMethods.firstOrNull { method ->
            method.name.startsWith("frameCallback\$lambda") &&
                method.parameterCount == 2 &&
                method.parameterTypes[0] == animatorClass
        }
        if (callback == null) {
            MiuiVolumeEnhanced.missing("expand frame callback missing")
            return
        }
        xi.after(callback, loaderId("expand-frame", classLoader)) { chain, _ ->
            AncRow.of(ANIMATOR_RINGER_LAYOUT.get(chain.getArg(0)))?.syncFrame()
        }
    }

    private fun hookDialogView(xi: XposedInterface, classLoader: ClassLoader) {
        val dialogClass = classLoader.find("com.android.systemui.miui.volume.MiuiVolumeDialogView") ?: run {
            MiuiVolumeEnhanced.missing("MiuiVolumeDialogView missing")
            return
        }
        // Runs before showH so the app volume entry is prepared before the dialog starts showing.
        dialogClass.getDeclaredMethod("showH", Runnable::class.java)
            .let { xi.before(it, loaderId("dialog-show", classLoader)) { chain ->
                AppVolumeEntry.prepareShow(chain.thisObject as View)
            } }
        dialogClass.getDeclaredMethod("dismissH", Boolean::class.javaPrimitiveType!!, Runnable::class.java)
            .let { xi.after(it, loaderId("dialog-dismiss", classLoader)) { chain, _ ->
                AppVolumeEntry.onDismissStarted(chain.boolArg(0))
            } }
        dialogClass.getDeclaredMethod("onExpandStateUpdated", Boolean::class.javaPrimitiveType!!)
            .let { xi.after(it, loaderId("dialog-expand", classLoader)) { chain, _ ->
                AppVolumeEntry.onExpandedChanged(
                    chain.thisObject as View,
                    chain.boolArg(0)
                )
            } }
        // Attachment also prepares the entry, and detachment is treated like a finished hide.
        dialogClass.optional("onAttachedToWindow")
            ?.let { xi.after(it, loaderId("dialog-attached", classLoader)) { chain, _ ->
                AppVolumeEntry.prepareShow(chain.thisObject as View)
            } }
        dialogClass.optional("onDetachedFromWindow")
            ?.let { xi.after(it, loaderId("dialog-detached", classLoader)) { _, _ -> AppVolumeEntry.onHideComplete() } }
        dialogClass.optional("updateFooterVisibility", Boolean::class.javaPrimitiveType!!)
            ?.let { xi.after(it, loaderId("dialog-footer", classLoader)) { _, _ -> AppVolumeEntry.refreshVisibility() } }
        dialogClass.optional("updateDialogViewLP")
            ?.let { xi.after(it, loaderId("dialog-layout", classLoader)) { _, _ -> AppVolumeEntry.refreshVisibility() } }

        val controllerClass = classLoader.find("com.android.systemui.miui.volume.VolumePanelViewController")
        if (controllerClass != null) {
            // The controller show path registers the controller and prepares the entry with no
            // dialog view.
            controllerClass.optional("showH", Int::class.javaPrimitiveType!!)
                ?.let {
                    xi.before(it, loaderId("controller-show", classLoader)) { chain ->
                        AppVolumeEntry.setPanelController(chain.thisObject)
                        AppVolumeEntry.prepareShow(null)
                    }
                }
        }
    }

    private fun hookSlideAnim(xi: XposedInterface, classLoader: ClassLoader) {
        val slideClass = classLoader.find("com.android.systemui.miui.volume.SlideContainerAnim") ?: run {
            MiuiVolumeEnhanced.missing("SlideContainerAnim missing")
            return
        }
        val hookListener: (Any?) -> Unit = { animation ->
            hookSlideListener(xi, SLIDE_LISTENER.get(animation), classLoader)
        }
        // Every constructor and every anim* or initView method is hooked, since any of them may
        // leave a new listener in mAnimListener; overloadId keeps overloads apart.
        for (constructor in slideClass.declaredConstructors) {
            xi.after(constructor, overloadId("slide-ctor", constructor)) { chain, _ ->
                hookListener(chain.thisObject)
            }
        }

        slideClass.declaredMethods
            .filter { method -> method.name.startsWith("anim") || method.name == "initView" }
            .forEach { method ->
                xi.after(method, overloadId("slide-${method.name}", method)) { chain, _ ->
                    hookListener(chain.thisObject)
                }
            }
    }

    private fun hookSlideListener(xi: XposedInterface, slideListener: Any?, classLoader: ClassLoader) {
        synchronized(this) {
            // Once set, the flag stops every later attempt, even for a listener of a different
            // class.
            if (slideListenerHooked || slideListener == null) return
            // Hooks go on the listener's class, so they cover every instance of that class.
            for (method in slideListener.javaClass.declaredMethods) {
                if (Modifier.isAbstract(method.modifiers)) continue
                when {
                    method.name == "setRingerY" && method.parameterCount == 2 -> {
                        xi.after(method, loaderId("slide-ringer", classLoader)) { chain, _ ->
                            (chain.getArg(1) as? Float)?.let(AppVolumeEntry::onSlideRinger)
                        }
                    }

                    method.name == "setDndY" && method.parameterCount == 2 -> {
                        xi.after(method, loaderId("slide-dnd", classLoader)) { chain, _ ->
                            (chain.getArg(1) as? Float)?.let(AppVolumeEntry::onSlideDnd)
                        }
                    }

                    method.name == "resetView" && method.parameterCount == 0 -> {
                        xi.after(method, loaderId("slide-reset", classLoader)) { _, _ ->
                            AppVolumeEntry.onSlideReset()
                        }
                    }

                    else -> continue
                }
                // Set after each matched method while the loop continues, so all three matches in
                // the class are hooked; a class with no match leaves the flag false and a later
                // call tries again.
                slideListenerHooked = true
            }
        }
    }

    private fun hookAnimatorListener(xi: XposedInterface, animator: Any, classLoader: ClassLoader) {
        // Returns without setting the flag when the listener is null or has no two-argument
        // onUpdate, so the next initView call retries.
        if (listenerHooked) return
        val listener = ANIMATOR_LISTENER.get(animator) ?: return
        val listenerClass = listener.javaClass
        val update = listenerClass.declaredMethods.firstOrNull { method ->
            method.name == "onUpdate" && method.parameterCount == 2
        } ?: return
        xi.after(update, loaderId("show-hide-update", classLoader)) { _, _ ->
            AppVolumeEntry.syncAnimation()
        }
        listenerHooked = true
    }

    private fun findViewWithRinger(view: View): View? {
        // Res.id returning 0 means the name was not found, which turns into a null result.
        val id = Res.id(view.context, "id", "miui_volume_ringer_layout").takeIf { it != 0 }
        return if (id != null) view.findViewById(id) else null
    }

    private fun Class<*>.optional(name: String, vararg types: Class<*>): Method? =
        runCatching { getDeclaredMethod(name, *types) }.getOrNull()

    private fun joinShowHide(animator: Any, view: View, retry: Boolean) {
        // The row is looked up from the ringer layout view inside the given view; with retry
        // false, a second miss is dropped.
        val mode = AncRow.of(findViewWithRinger(view))
        if (mode != null) mode.joinShowHideAnimator(animator, view)
        else if (retry) view.post { joinShowHide(animator, view, false) }
    }
}
