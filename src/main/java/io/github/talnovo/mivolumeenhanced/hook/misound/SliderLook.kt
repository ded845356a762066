package io.github.talnovo.mivolumeenhanced.hook.misound

import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.SeekBar
import java.util.WeakHashMap

/**
 * The volume panel's slider look, the Bundle SliderStyle reads in SystemUI: "advanced" (the
 * advanced material), "radius", "track_color" and "fill_color". It is put on the card's sliders;
 * with no look (null), MiSound's own stays on sliders not styled yet.
 */
object SliderLook {
    private var style: Bundle? = null
    private val sliders = WeakHashMap<SeekBar, Unit>()

    /** Takes the panel's look and puts it on the sliders styled so far. */
    fun update(style: Bundle?) {
        this.style = style
        if (style != null) sliders.keys.toList().forEach(::apply)
    }

    /** Rounded track and fill in the panel's colours, no thumb. With the advanced material the fill keeps its rounded end as it grows; otherwise the track cuts it straight. */
    fun apply(slider: SeekBar) {
        sliders[slider] = Unit
        val style = style ?: return
        val radius = style.getInt("radius").toFloat()
        val fill = rounded(radius, style.getInt("fill_color"))
        val progress: Drawable = if (style.getBoolean("advanced")) ScaleDrawable(fill, Gravity.START, 1f, -1f)
        else ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)
        slider.progressDrawable = LayerDrawable(arrayOf(rounded(radius, style.getInt("track_color")), progress)).apply {
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
        }
        slider.thumb = null
    }

    /** The fill colour, or the track colour, of the current look. */
    fun color(fill: Boolean): Int? = style?.getInt(if (fill) "fill_color" else "track_color")

    private fun rounded(radius: Float, color: Int) = GradientDrawable().apply {
        cornerRadius = radius
        setColor(color)
    }
}
