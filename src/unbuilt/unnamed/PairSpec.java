/*
 * A shared LayoutSpec built from (2, 0, 2) whose place puts the placeable at the scope's
 * dimensions 0 and 1, ignoring constraints, layout direction and density.
 */
package unnamed;

public final class PairSpec extends LayoutSpec {

    public static final PairSpec INSTANCE = new PairSpec(2, 0, 2);

    public PairSpec(int first, int second, int third) {
        super(first, second, third);
    }

    @Override
    public final void place(MeasureScope measureScope, Placeable placeable, Constraints constraints, LayoutDirection layoutDirection, Density2 density2) {
        placeable.placeAt(measureScope.dimension(0), measureScope.dimension(1));
    }
}
