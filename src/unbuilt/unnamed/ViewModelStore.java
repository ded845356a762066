/*
 * Holds a LinkedHashMap and, for kind 0, renders it as the simple class name, an at sign, the hex
 * form of hashCode() and the map's key set; any other kind uses the default Object string.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class ViewModelStore {
    public LinkedHashMap map;
    public final byte kind;

    public ViewModelStore(byte kind) {
        this.kind = kind;
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 0:
                {
                    String name = Classes.of(ViewModelStore.class).simpleName();
                    // Falls back to the literal class name when the simple name is unavailable.
                    if (name == null) {
                        name = "ViewModelStore";
                    }
                    int hashCode = hashCode();
                    Radix.checkRadix(16);
                    // Hex of hashCode, for example 255 gives ff; Integer.toString keeps a minus
                    // sign for negative codes, so -1 gives -1.
                    String hex = Integer.toString(hashCode, 16);
                    hex.getClass();
                    // map must be non-null here for kind 0.
                    Iterable keys = (Iterable) map.keySet();
                    keys.getClass();
                    // The keys become a set of matching size: none gives the shared empty set, one
                    // a singleton, more a LinkedHashSet sized for the count that keeps the map's
                    // insertion order, so keys a and b print as [a, b].
                    boolean isCollection = keys instanceof Collection;
                    Object keySet = EmptySets.INSTANCE;
                    if (isCollection) {
                        Collection collection = (Collection) keys;
                        int size = collection.size();
                        if (size != 0) {
                            if (size != 1) {
                                LinkedHashSet set = new LinkedHashSet<>(HashSizing.capacity(collection.size()));
                                keySet = set;
                                CollectionUtils.addAll(keys, set);
                            } else {
                                keySet = Collections.singleton(keys instanceof List ? ((List) keys).get(0)
                                        : collection.iterator().next());
                                keySet.getClass();
                            }
                        }
                    } else {
                        // Iterables that are not collections are copied first and then reduced the
                        // same way by size.
                        LinkedHashSet set = new LinkedHashSet<>();
                        CollectionUtils.addAll(keys, set);
                        int size = set.size();
                        if (size != 0) {
                            if (size != 1) {
                                keySet = set;
                            } else {
                                keySet = Collections.singleton(set.iterator().next());
                                keySet.getClass();
                            }
                        }
                    }
                    // Example: name ViewModelStore, hash ff and keys [a] yield
                    // ViewModelStore@ff(keys=[a]).
                    return new StringBuilder(name).append("@").append(hex).append("(keys=").append(keySet).append(")").toString();
                }
            default:
                return super.toString();
        }
    }
}
