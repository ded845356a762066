package io.github.talnovo.mivolumeenhanced.hook.systemui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics
import io.github.talnovo.mivolumeenhanced.hook.core.Res
import io.github.talnovo.mivolumeenhanced.hook.headset.AncController
import io.github.talnovo.mivolumeenhanced.hook.headset.AncMode
import io.github.talnovo.mivolumeenhanced.hook.headset.AncState
import java.util.WeakHashMap

/**
 * The headset mode button in the volume panel's ringer layout: it shows the mode AncController
 * publishes, cycles it on a tap and disconnects the headset on a long press. Where Planner finds
 * that the panel does not fit it, it moves to a side button beside the panel, or is hidden.
 */
class AncRow private constructor(private val layout: ViewGroup) {
    private val context = layout.context
    private val size = Res.dimen(context, "o3_miui_ringer_btn_width_expended", 56f)
    private val button = ImageView(context)
    private val side = SideButton(this)
    private var state = AncState(false, AncMode.OFF, false)
    private var expanded = false

    init {
        button.setOnClickListener(AncRowClickListener().also { it.ancRow = this })
        button.setOnLongClickListener(AncRowLongClickListener().also { it.ancRow = this })
        button.visibility = View.GONE
        layout.addView(button, ViewGroup.LayoutParams(size, size))
        AncController.get(context).addListener { onState(it) }
        PlaybackWatcher.INSTANCE.listen(context) { reapply() }
    }

    private fun onState(state: AncState) {
        this.state = state
        refreshStyle()
        reapply()
    }

    /** The panel colours on both buttons; an active mode shows on the accent colour. */
    fun refreshStyle() {
        val accent = Res.color(context, "miui_volume_color_accent", 0xFF3482FF.toInt())
        val plain = Res.color(context, "miui_volume_bg_color", 0x40E3E3E3)
        val on = state.mode != AncMode.OFF
        for (view in listOf(button, side.view)) {
            view.setImageDrawable(AncIcon(state.mode))
            view.imageTintList = ColorStateList.valueOf(if (on) 0xFFFFFFFF.toInt() else accent)
            view.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (on) accent else plain)
            }
        }
    }

    private fun plan() = Planner.INSTANCE.plan(context, PlaybackWatcher.INSTANCE.playing, size, size)

    /** Shows the button where the plan puts it for the current state, on the panel or beside it. */
    fun reapply() {
        val spot = if (state.available) plan().spot(expanded) else Spot.HIDDEN
        button.visibility = if (spot == Spot.PANEL) View.VISIBLE else View.GONE
        side.show(spot == Spot.SIDE)
    }

    fun onExpanded(expanded: Boolean, animate: Boolean) = prepare(expanded)

    /** Places the button for the expand state the panel is moving to. */
    fun prepare(expanded: Boolean) {
        this.expanded = expanded
        reapply()
    }

    fun syncFrame() = side.follow()

    /** The side button sits beside the view the show/hide animation moves. */
    fun joinShowHideAnimator(animator: Any, view: View) {
        side.anchor = view
        side.follow()
    }

    /** The panel height the button adds in each state, when it sits on the panel. */
    inner class Extras(private val plan: Plan) {
        fun expandedExtra() = if (plan.expanded == Spot.PANEL) size else 0
        fun collapsedExtra() = if (plan.collapsed == Spot.PANEL) size else 0
    }

    /** The button beside the panel, for a panel too tall to hold the row. */
    class SideButton(private val row: AncRow) {
        val view = ImageView(row.context)
        var anchor: View = row.layout
        private var shown = false

        init {
            view.setOnClickListener(AncRowClickListener().also { it.ancRow = row })
            view.setOnLongClickListener(AncRowLongClickListener().also { it.ancRow = row })
            view.visibility = View.GONE
        }

        fun show(show: Boolean) {
            if (show == shown) return
            shown = show
            if (show && view.parent == null) {
                (row.layout.rootView as? ViewGroup)?.addView(view, ViewGroup.LayoutParams(row.size, row.size))
                view.viewTreeObserver.addOnPreDrawListener(SideButtonPreDrawListener().also { it.sideButton = this })
            }
            if (show) view.visibility = View.VISIBLE
            ValueAnimator.ofFloat(view.alpha, if (show) 1f else 0f).apply {
                addUpdateListener(SideButtonAnimatorListener().also { it.sideButton = this@SideButton })
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        SideButtonSupplier().also { it.sideButton = this@SideButton }.invoke()
                    }
                })
                start()
            }
        }

        /** Keeps the button beside its anchor, vertically centred on it. */
        fun follow() {
            val root = view.parent as? View ?: return
            val anchorAt = IntArray(2).also(anchor::getLocationInWindow)
            val rootAt = IntArray(2).also(root::getLocationInWindow)
            view.x = (anchorAt[0] - rootAt[0] + anchor.width + Res.dp(row.context, 12f)).toFloat()
            view.y = (anchorAt[1] - rootAt[1] + (anchor.height - row.size) / 2).toFloat()
        }

        companion object {
            @JvmStatic
            fun toggleOnClick(row: AncRow, view: View) = AncController.get(view.context).toggle()

            @JvmStatic
            fun disconnectOnLongPress(row: AncRow, view: View): Boolean {
                AncController.get(view.context).disconnect()
                return true
            }

            @JvmStatic
            fun applyAnimatedFade(button: SideButton, animator: ValueAnimator) {
                button.view.alpha = animator.animatedValue as Float
            }

            @JvmStatic
            fun followOnPreDraw(button: SideButton): Boolean {
                button.follow()
                return true
            }

            @JvmStatic
            fun goneIfNotShown(button: SideButton): Any {
                if (!button.shown) button.view.visibility = View.GONE
                return Unit
            }
        }
    }

    companion object {
        private val rows = WeakHashMap<View, AncRow>()

        /** Adds the row to a freshly inflated ringer layout, once. */
        @JvmStatic
        fun inject(ringerLayout: Any?) {
            val layout = ringerLayout as? ViewGroup ?: return
            if (rows[layout] == null) rows[layout] = AncRow(layout)
            Diagnostics.ok("anc_row", "in the ringer layout")
        }

        /** The row of a ringer layout (the view with id miui_volume_ringer_layout). */
        @JvmStatic
        fun of(ringerLayout: Any?): AncRow? = rows[ringerLayout as? View]

        /** The row's panel extras, for the panel with or without a player; null while it is hidden. */
        @JvmStatic
        fun forPanel(playing: Boolean): Extras? = rows.values.firstOrNull { it.state.available }
            ?.let { row -> row.Extras(Planner.INSTANCE.plan(row.context, playing, row.size, row.size)) }
    }
}
