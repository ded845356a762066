/*
 * Shared layout spec whose arrange applies the constraints to the placeable with offset argument 0
 * and then calls finish on the constraints.
 */
package unnamed;

public final class DefaultShape extends LayoutSpec {

    public static final DefaultShape INSTANCE = new DefaultShape(0, 0, 3);

    public DefaultShape(int first, int second, int third) {
        super(first, second, third);
    }

    @Override
    public final void arrange(MeasureScope scope, Placeable placeable, Constraints constraints, LayoutDirection direction, Density2 density) {
        LayoutOps.apply(constraints, placeable, 0);
        constraints.finish();
    }
}
