/*
 * Returns how far an item at offset with the given size must move to fit its container, or 0 when
 * it already fits or overflows both sides.
 */
package unnamed;

public interface OffsetCalculator {
    OffsetHelper helper = OffsetHelper.INSTANCE;

    default float calculateScrollDistance(float offset, float size, float containerSize) {
        helper.getClass();
        float trailingEdge = size + offset;
        // already fully visible, or larger than the container on both sides
        if (offset >= 0.0F && trailingEdge <= containerSize || offset < 0.0F && trailingEdge > containerSize) {
            offset = 0.0F;
        } else {
            float leadingDistance = Math.abs(offset);
            float trailingDistance = trailingEdge - containerSize;
            // Picks the nearer edge, ties going to the trailing one: offset 80, size 50, container
            // 100 gives 30; offset -10, size 50 gives -10.
            if (!(leadingDistance < Math.abs(trailingDistance))) {
                offset = trailingDistance;
            }
        }
        return offset;
    }
}
