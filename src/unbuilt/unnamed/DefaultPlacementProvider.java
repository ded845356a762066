/*
 * Listener whose default placement is Elements.DEFAULT unless an implementation overrides it.
 */
package unnamed;

public interface DefaultPlacementProvider extends Listener {
    default Elements getDefaultPlacement() {
        return Elements.DEFAULT;
    }
}
