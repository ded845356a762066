/*
 * Draws an equalizer icon made of three vertical slider tracks, each with a rounded knob at a
 * fixed height. The layout uses a 24x24 viewport that is stretched separately along x and y to
 * fill the bounds, so the icon distorts when the bounds are not square.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import kotlin.Pair;

public final class EqualizerIcon extends TintedIcon {
   /**
    * One rectangle is reused for every knob, so draw allocates nothing.
    */
   private final RectF knob = new RectF();
   // Slider track x and knob y, in 24x24 viewport units.
   private static final List<Pair<Float, Float>> TRACKS = List.of(
      new Pair<>(5.5F, 13.0F), new Pair<>(12.0F, 8.0F), new Pair<>(18.5F, 15.0F)
   );

   @Override
   public void draw(Canvas canvas) {
      float width = this.getBounds().width();
      float height = this.getBounds().height();
      // Bounds with no area draw nothing.
      if (!(width <= 0.0F) && !(height <= 0.0F)) {
         this.preparePaint();
         // For example, 48x24 bounds give cellX 2 and cellY 1, so the track stroke is 4 pixels
         // wide and a knob is 8.4 by 5.6 pixels.
         float cellX = width / 24.0F;
         float cellY = height / 24.0F;
         for (Pair<Float, Float> track : TRACKS) {
            float x = this.getBounds().left + track.getFirst() * cellX;
            // The style is set again on each track because the previous knob switched the paint to
            // fill.
            this.getPaint().setStyle(Paint.Style.STROKE);
            this.getPaint().setStrokeWidth(2.0F * cellX);
            canvas.drawLine(x, 4.5F * cellY + this.getBounds().top, x, 19.5F * cellY + this.getBounds().top, this.getPaint());
            this.getPaint().setStyle(Paint.Style.FILL);
            float y = track.getSecond() * cellY + this.getBounds().top;
            this.knob.set(x - 2.1F * cellX, y - 2.8F * cellY, x + 2.1F * cellX, y + 2.8F * cellY);
            // The corner radius follows cellX alone, like the stroke width, so the corners stay
            // round only when the bounds are square.
            canvas.drawRoundRect(this.knob, 1.8F * cellX, 1.8F * cellX, this.getPaint());
         }

      }
   }
}
