/*
 * A read-only set whose size and membership come from a HashTrieMap. Iteration uses a
 * TaggedIterator that starts at root and walks the map's entries. EMPTY uses the Elements marker
 * for both root and tail.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class PersistentHashSet extends AbstractSetBase implements Set, Collection, ReadOnlyMarker {
    public static final PersistentHashSet EMPTY;
    public final Object root;
    public final Object tail;
    public final HashTrieMap map;

    static {
        Object marker = Elements.MARKER;
        EMPTY = new PersistentHashSet(marker, marker, HashTrieMap.EMPTY);
    }

    public PersistentHashSet(Object root, Object tail, HashTrieMap map) {
        this.root = root;
        this.tail = tail;
        this.map = map;
    }

    @Override
    public final int getSize() {
        return this.map.size;
    }

    @Override
    public final boolean contains(Object element) {
        return map.containsKey(element);
    }

    @Override
    public final Iterator iterator() {

        TaggedIterator iterator = new TaggedIterator((byte) 3);
        iterator.nextKey = root;
        iterator.entries = map;
        // The fence keeps the iterator's field writes ordered before it is returned.
        VarHandle.storeStoreFence();
        return iterator;
    }
}
