package io.github.talnovo.mivolumeenhanced.hook.misound

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.SeekBar
import io.github.talnovo.mivolumeenhanced.hook.core.Res

/**
 * MiSound's per-app volume card, placed at the volume panel's bar: the card's top and outer edge
 * line up with the bar, its sliders take the bar's size and the panel's slider look, and it slides
 * in and out on the bar's side. Without bar bounds, or with bounds from another screen rotation,
 * MiSound's own placement and sizes stay.
 */
object AppVolumeCard {
    private var bar: Rect? = null
    private var rotation = -1

    /** [bounds]: the bar's left, top, right, bottom on screen; [rotation]: the display rotation they were taken in, -1 if unknown. */
    fun anchorTo(bounds: IntArray?, rotation: Int) {
        bar = bounds?.takeIf { it.size == 4 }?.let { Rect(it[0], it[1], it[2], it[3]) }
        this.rotation = rotation
    }

    private fun bar(view: View): Rect? = bar?.takeIf {
        rotation < 0 || rotation == view.context.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY)?.rotation
    }

    // The bar in the screen's end half, as the panel usually stands, unless known otherwise
    private fun atEnd(view: View) = bar(view)?.let { it.centerX() > view.resources.displayMetrics.widthPixels / 2 } ?: true

    // The page window's child that holds the pager
    private fun card(panel: PanelController): View? {
        val root = panel.pageView ?: return null
        var view: View = panel.viewPager ?: return null
        while (view.parent !== root) view = view.parent as? View ?: return null
        return view
    }

    /** Puts the card beside the screen edge the bar stands at, its top at the bar's (the page window covers the screen). */
    fun layout(panel: PanelController) {
        val card = card(panel) ?: return
        val bar = bar(card) ?: return
        val params = card.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val end = atEnd(card)
        params.topMargin = bar.top
        params.leftMargin = if (end) 0 else bar.left
        params.rightMargin = if (end) card.resources.displayMetrics.widthPixels - bar.right else 0
        (params as? FrameLayout.LayoutParams)?.gravity = Gravity.TOP or if (end) Gravity.END else Gravity.START
        card.layoutParams = params
    }

    /** Slides the card in from the bar's side, or out to it, fading; done well within the 200 ms the dismiss waits. */
    fun slide(panel: PanelController, show: Boolean) {
        val card = card(panel) ?: return
        val away = Res.dp(card.context, 32f) * if (atEnd(card)) 1f else -1f
        if (show) {
            card.translationX = away
            card.alpha = 0f
        }
        card.animate().translationX(if (show) 0f else away).alpha(if (show) 1f else 0f)
            .setDuration(180L).setInterpolator(DecelerateInterpolator()).start()
    }

    /** Sizes and styles every slider in [view]. */
    fun sizeSliders(view: View) {
        if (view is SeekBar) sizeColumn(view, null)
        else if (view is ViewGroup) for (index in 0 until view.childCount) sizeSliders(view.getChildAt(index))
    }

    /** The slider gets the bar's size and the slider look; the column's [root] wraps it. */
    fun sizeColumn(slider: View, root: View?) {
        bar(slider)?.let { bar ->
            slider.layoutParams = (slider.layoutParams ?: ViewGroup.LayoutParams(0, 0)).apply {
                width = bar.width()
                height = bar.height()
            }
            root?.layoutParams?.let {
                it.width = ViewGroup.LayoutParams.WRAP_CONTENT
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                root.layoutParams = it
            }
        }
        (slider as? SeekBar)?.let(SliderLook::apply)
    }

    /** A page dot in the fill colour when selected, else in the track colour. */
    fun styleDot(dot: View, selected: Boolean) {
        val color = SliderLook.color(selected) ?: return
        dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
    }
}
