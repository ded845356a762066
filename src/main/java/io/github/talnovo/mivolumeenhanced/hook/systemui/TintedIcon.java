package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

// Glyphs drawn as solid shapes. The color is read from the tint list for the current state at
// draw time, together with the color filter and alpha set on the drawable.
public abstract class TintedIcon extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Opaque white. It is also what a null tint list falls back to.
     */
    private ColorStateList tint = ColorStateList.valueOf(Color.WHITE);
    private ColorFilter filter;
    private int alphaValue = 255;

    public TintedIcon() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public final Paint getPaint() {
        return paint;
    }

    /**
     * Call this before each draw, so the current state, filter and alpha apply. It forces FILL
     * style and overrides any stroke style set earlier.
     */
    public final void preparePaint() {
        paint.setColor(tint.getColorForState(getState(), tint.getDefaultColor()));
        paint.setColorFilter(filter);
        paint.setAlpha(paint.getAlpha() * alphaValue / 255);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha() {
        return alphaValue;
    }

    @Override
    public void setAlpha(int alpha) {
        alphaValue = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        filter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTintList(ColorStateList tintList) {
        if (tintList == null) tintList = ColorStateList.valueOf(Color.WHITE);
        tint = tintList;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return tint.isStateful();
    }

    /**
     * Always reports a change, so the next draw picks up the color for the new state.
     */
    @Override
    public boolean onStateChange(int[] state) {
        invalidateSelf();
        return true;
    }

}
