/*
 * Starts with a copy of every entry in the base's values map.
 */
package unnamed;

public final class OrderedCopyMap extends ExtrasBase {
    public OrderedCopyMap(ExtrasBase base) {
        super();
        this.values.putAll(base.values);
    }
}
