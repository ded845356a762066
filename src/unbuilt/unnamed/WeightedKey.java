/*
 * Context element exposing a weight, with Elements.weightKey as its default key.
 */
package unnamed;

public interface WeightedKey extends ContextElement {
    float getWeight();

    @Override
    default ElementKey getKey() {
        return Elements.weightKey;
    }
}
