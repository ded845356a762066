/*
 * Equality and hash depend only on the key, which must be non-null when either is called.
 */
package unnamed;

public final class KeyHolder implements KeyedElement {
    public ElementKey key;

    @Override
    public final boolean equals(Object other) {
        return other instanceof KeyHolder && key.equals(((KeyHolder) other).key);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode() * 31;
    }
}
