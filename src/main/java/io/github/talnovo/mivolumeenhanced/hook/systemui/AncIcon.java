/*
 * Draws a headset noise-control mode icon from shapes laid out on a 90x90 viewport, scaled
 * uniformly and centred in the drawable's bounds. The star and arc paths are built once in the
 * constructor and reused on every draw. Each draw fills a head circle and a rounded body, then
 * adds one decoration chosen by the mode: a stroked arc for noise cancelling, a ring of dots for
 * transparency, or two stars for off. In transparency mode the head and body sit slightly lower.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import io.github.talnovo.mivolumeenhanced.hook.headset.AncMode;

import java.util.List;

import kotlin.Pair;

public final class AncIcon extends TintedIcon {
   private final Path arc;
   private final AncMode mode;
   private final Path sparkles;
   // Dot centres for the transparency mode, in 90x90 viewport units.
   private static final List<Pair<Float, Float>> DOTS = List.of(
      new Pair<>(44.4364F, 15.9479F),
      new Pair<>(64.2642F, 35.776F),
      new Pair<>(24.6076F, 35.776F),
      new Pair<>(30.4168F, 49.7972F),
      new Pair<>(58.4586F, 21.7552F),
      new Pair<>(30.4158F, 21.7565F),
      new Pair<>(58.4584F, 49.7976F),
      new Pair<>(51.9802F, 17.4389F),
      new Pair<>(36.6549F, 17.2886F),
      new Pair<>(62.7735F, 43.318F),
      new Pair<>(26.1005F, 28.4005F),
      new Pair<>(62.6795F, 27.9977F),
      new Pair<>(26.1986F, 43.5588F)
   );

   public AncIcon(AncMode mode) {
      super();
      this.mode = mode;
      Path path = new Path();
      // Both stars go into one path, so the off mode draws them with a single drawPath call.
      addSparkle(path, 73.98F, 21.48F, 14.41F);
      addSparkle(path, 61.25F, 8.75F, 6.96F);
      this.sparkles = path;
      path = new Path();
      // The arc is left open. It runs from the lower left up over the head circle and down to the
      // lower right, so it only makes sense as a stroke.
      path.moveTo(29.5553F, 46.9375F);
      path.cubicTo(26.6246F, 43.5143F, 24.8545F, 39.068F, 24.8545F, 34.2083F);
      path.cubicTo(24.8545F, 23.3928F, 33.6222F, 14.625F, 44.4378F, 14.625F);
      path.cubicTo(55.2534F, 14.625F, 64.0212F, 23.3928F, 64.0212F, 34.2083F);
      path.cubicTo(64.0212F, 39.068F, 62.251F, 43.5143F, 59.3203F, 46.9375F);
      this.arc = path;
   }

   public final AncMode getMode() {
      return this.mode;
   }

   @Override
   public void draw(Canvas canvas) {
      float width = this.getBounds().width();
      float height = this.getBounds().height();
      // Empty or inverted bounds draw nothing, which also keeps the scale below from being zero or
      // negative.
      if (!(width <= 0.0F) && !(height <= 0.0F)) {
         // The shorter side sets the scale and the leftover space is split evenly. For example,
         // 45x60 bounds give a scale of 0.5 and a 45x45 icon, moved down by (60-45)/2 = 7.5.
         float scale = Math.min(width, height) / 90.0F;
         // The canvas is saved so the translate and scale are undone by restoreToCount and do not
         // affect later drawing on the same canvas.
         int layer = canvas.save();
         canvas.translate(this.getBounds().left + (width - 90.0F * scale) / 2.0F, this.getBounds().top + (height - 90.0F * scale) / 2.0F);
         canvas.scale(scale, scale);
         this.preparePaint();
         // For example, the head centre moves from y 34.2104 to 35.5329 in transparency mode.
         float offset = this.mode == AncMode.TRANSPARENCY ? 1.3225F : 0.0F;
         canvas.drawCircle(44.4366F, offset + 34.2104F, 12.7291F, this.getPaint());
         canvas.drawRoundRect(18.0F, 53.7933F + offset, 70.875F, 75.335F + offset, 10.7708F, 10.7708F, this.getPaint());
         switch (this.mode) {
            case NOISE_CANCELLING:
               // The style and width change only after the head and body are drawn, so those two
               // shapes use whatever style preparePaint left on the paint.
               this.getPaint().setStyle(Paint.Style.STROKE);
               this.getPaint().setStrokeWidth(4.89583F);
               canvas.drawPath(this.arc, this.getPaint());
               break;
            case TRANSPARENCY:
               for (Pair<Float, Float> dot : DOTS) {
                  canvas.drawCircle(dot.getFirst(), dot.getSecond(), 2.448F, this.getPaint());
               }
               break;
            // The switch has no default, so a mode value that is not listed gets the head and body
            // with no decoration.
            case OFF:
               canvas.drawPath(this.sparkles, this.getPaint());
         }

         canvas.restoreToCount(layer);
      }
   }

   // Appends a four-pointed star centred on (cx, cy) with the given outer radius.
   private static void addSparkle(Path path, float cx, float cy, float outer) {
      // Each control point sits a quarter of the outer radius from the centre along both axes. For
      // outer 14.41, inner is about 3.60, which pinches the four edges in toward the centre.
      float inner = outer * 0.25F;
      float top = cy - outer;
      path.moveTo(cx, top);
      // Both control points of each curve are the same point, so every edge bows inward between
      // two adjacent tips.
      path.cubicTo(cx + inner, cy - inner, cx + inner, cy - inner, cx + outer, cy);
      path.cubicTo(cx + inner, cy + inner, cx + inner, cy + inner, cx, cy + outer);
      path.cubicTo(cx - inner, cy + inner, cx - inner, cy + inner, cx - outer, cy);
      path.cubicTo(cx - inner, cy - inner, cx - inner, cy - inner, cx, top);
      path.close();
   }
}
