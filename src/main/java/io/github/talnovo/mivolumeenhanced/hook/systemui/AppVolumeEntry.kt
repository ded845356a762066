package io.github.talnovo.mivolumeenhanced.hook.systemui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics
import io.github.talnovo.mivolumeenhanced.hook.core.FieldRef
import io.github.talnovo.mivolumeenhanced.hook.core.HookLog
import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions
import io.github.talnovo.mivolumeenhanced.hook.core.Res
import java.lang.ref.WeakReference
import java.lang.reflect.Method

/**
 * The app-volume entry: a round button with the EqualizerIcon below the collapsed volume panel.
 * A tap asks MiSound to open its per-app volume card over the bar, with the bar's bounds,
 * rotation and slider style. The panel's top margin gives up the room the entry takes.
 */
object AppVolumeEntry {
    private val DIALOG_VIEW = FieldRef("mDialogView", "dialogView")
    private var entry: WeakReference<ImageView>? = null
    private var ringer: WeakReference<View>? = null
    // Holds the entry until the panel takes it; only the weak reference is kept after that.
    private var unplaced: ImageView? = null
    private var bar: WeakReference<View>? = null
    private var dialog: WeakReference<View>? = null
    private var controller: WeakReference<Any>? = null
    private var height: Method? = null
    private var showing = false
    private var expanded = false
    private var slide = 0f

    private val enabled get() = HookOptions.INSTANCE.current.appVolumeEntry

    /** Makes the entry for a freshly inflated ringer layout; it joins the panel's window when first shown. */
    fun inject(ringerLayout: Any?) {
        val layout = ringerLayout as? View ?: return
        val view = ImageView(layout.context)
        view.visibility = View.GONE
        view.setOnClickListener { expand(it.context, layout.javaClass.classLoader) }
        entry = WeakReference(view)
        unplaced = view
        ringer = WeakReference(layout)
        refreshStyle()
        Diagnostics.ok("app_volume_entry", "below the panel")
    }

    /** Adds the entry to the window once the ringer layout is in the panel; the bar is the view holding it. */
    private fun place(view: ImageView) {
        if (view.parent != null) return
        val barView = ringer?.get()?.parent as? View ?: return
        val root = barView.rootView as? ViewGroup ?: return
        root.addView(view, ViewGroup.LayoutParams(size(view.context), size(view.context)))
        unplaced = null
        bar = WeakReference(barView)
    }

    private fun size(context: Context) = Res.dp(context, 40f)

    fun refreshStyle() {
        val view = entry?.get() ?: return
        view.setImageDrawable(EqualizerIcon())
        view.imageTintList = ColorStateList.valueOf(Res.color(view.context, "miui_volume_color_accent", 0xFF3482FF.toInt()))
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Res.color(view.context, "miui_volume_bg_color", 0x40E3E3E3))
        }
    }

    /** Keeps the panel's height getter, which places the entry below the collapsed panel. */
    fun attach(height: Method, marginTop: Method) {
        this.height = height
    }

    /** The height the entry takes below the collapsed panel, 0 while it is off. */
    fun reservedHeight(context: Context, playing: Boolean) = if (enabled) size(context) + Res.dp(context, 12f) else 0

    /** How much higher the collapsed panel sits to make that room. */
    fun marginOffset(context: Context, playing: Boolean, expanded: Boolean) =
        if (expanded) 0 else reservedHeight(context, playing)

    fun prepareShow(dialogView: View?) {
        (dialogView ?: DIALOG_VIEW.get(controller?.get()) as? View)?.let { dialog = WeakReference(it) }
        showing = true
        refreshVisibility()
    }

    fun setPanelController(controller: Any?) {
        this.controller = controller?.let { WeakReference(it) }
    }

    fun onExpandedChanged(dialogView: View, expanded: Boolean) {
        dialog = WeakReference(dialogView)
        this.expanded = expanded
        refreshVisibility()
    }

    fun onDismissStarted(animate: Boolean) {
        showing = false
        if (animate) entry?.get()?.animate()?.alpha(0f) else onHideComplete()
    }

    fun onHideComplete() {
        showing = false
        refreshVisibility()
    }

    fun refreshVisibility() {
        val view = entry?.get() ?: return
        val visible = enabled && showing && !expanded
        if (visible) place(view)
        view.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) syncAnimation()
    }

    /** Follows the panel's show/hide motion: its alpha and horizontal offset. */
    fun syncAnimation() {
        val view = entry?.get() ?: return
        val panel = dialog?.get() ?: bar?.get() ?: return
        view.alpha = panel.alpha
        view.translationX = panel.translationX
        tick()
    }

    /** Puts the entry centred below the collapsed bar, moved with the ringer and DND slides. */
    fun tick() {
        val view = entry?.get() ?: return
        val barView = bar?.get() ?: return
        val root = view.parent as? View ?: return
        val barAt = IntArray(2).also(barView::getLocationInWindow)
        val rootAt = IntArray(2).also(root::getLocationInWindow)
        val barHeight = runCatching { height?.invoke(null, view.context, PlaybackWatcher.INSTANCE.playing, false) as? Int }
            .getOrNull() ?: barView.height
        view.x = (barAt[0] - rootAt[0] + (barView.width - size(view.context)) / 2).toFloat()
        view.y = barAt[1] - rootAt[1] + barHeight + Res.dp(view.context, 12f) + slide
    }

    fun onSlideRinger(y: Float) = onSlide(y)

    fun onSlideDnd(y: Float) = onSlide(y)

    fun onSlideReset() = onSlide(0f)

    private fun onSlide(y: Float) {
        slide = y
        tick()
    }

    /** Asks MiSound to open the per-app volume card over the bar. */
    private fun expand(context: Context, loader: ClassLoader?) {
        val barView = bar?.get() ?: return
        val at = IntArray(2).also(barView::getLocationOnScreen)
        try {
            context.sendBroadcast(Intent("io.github.talnovo.mivolumeenhanced.action.EXPAND_APP_VOLUME")
                .setPackage("com.miui.misound")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("bar_bounds", intArrayOf(at[0], at[1], at[0] + barView.width, at[1] + barView.height))
                .putExtra("bar_rotation", barView.display?.rotation ?: 0)
                .putExtra("slider_style", loader?.let { SliderStyle.INSTANCE.read(context, it) }))
            Diagnostics.hit("app_volume_expand")
        } catch (error: Throwable) {
            HookLog.w("app volume expand", error)
        }
    }
}
