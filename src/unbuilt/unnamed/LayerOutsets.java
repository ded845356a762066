/*
 * Immutable outsets with all four sides equal to the constant 0, shared through ZERO. equals,
 * hashCode and toString work as a value type over those four sides.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class LayerOutsets {
    public static final LayerOutsets ZERO;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Every side is the literal 0 on both objects, so any two LayerOutsets instances
            // compare equal once the type check passes.
            return !(other instanceof LayerOutsets) ? false : (!DpValues.areEqual(0.0F, 0.0F) ? false : (!DpValues.areEqual(0.0F, 0.0F) ? false : (!DpValues.areEqual(0.0F, 0.0F) ? false : DpValues.areEqual(0.0F, 0.0F))));
        }
    }

    @Override
    public final int hashCode() {
        // The inputs are constants, so the result is the same for every instance, which keeps it
        // consistent with equals.
        return Float.floatToIntBits(0.0F) * 31 + Float.floatToIntBits(0.0F) * 31 + Float.floatToIntBits(0.0F) * 31 + Float.floatToIntBits(0.0F);
    }

    @Override
    public final String toString() {
        String left = DpValues.format(0.0F);
        String top = DpValues.format(0.0F);
        String right = DpValues.format(0.0F);
        String bottom = DpValues.format(0.0F);
        return StringBuilders.builderOf("LayerOutsets(left=", left, ", top=", top, ", right=") + right + ", bottom=" + bottom + ")";
    }

    static {
        LayerOutsets outsets = new LayerOutsets();
        // The non-negative check compares constants, so it runs the same way on every class load.
        if (DpValues.compare(0.0F, 0.0F) < 0 || DpValues.compare(0.0F, 0.0F) < 0 || DpValues.compare(0.0F, 0.0F) < 0 || DpValues.compare(0.0F, 0.0F) < 0) {
            ArgumentChecks.fail("Layer outsets must be non-negative");
        }

        // The store-store fence orders the constructor's writes before the instance is published
        // through ZERO.
        VarHandle.storeStoreFence();
        ZERO = outsets;
    }
}
