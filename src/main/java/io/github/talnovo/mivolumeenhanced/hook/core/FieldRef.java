/*
 * Finds a field by trying candidate names across a class and its superclasses, then caches the
 * result. Only one (owner class, field) entry is kept, and resolving a different owner replaces
 * it. A miss is cached too, as a null field. get and set never throw: every failure comes back as
 * null or false, so a null from get can mean either a null value or a failure.
 */
package io.github.talnovo.mivolumeenhanced.hook.core;

import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * A lazily resolved handle to the first matching field in a class or one of its superclasses.
 * The field found for the last owner class is cached; failures yield null or false.
 */
public final class FieldRef {

    private final String[] names;

    public FieldRef(String... names) {
        this.names = names;
    }

    /**
     * Entry is immutable, so publishing it through this volatile field keeps owner and field
     * consistent. Concurrent misses just resolve twice.
     */
    private volatile Entry entry;

    public Object get(Object instance) {
        if (instance == null) {
            return null;
        }
        Field field = resolve(instance.getClass());
        if (field == null) {
            return null;
        }
        try {
            return field.get(instance);
        } catch (Throwable t) {
            return null;
        }
    }

    public Field resolve(Class<?> owner) {
        Entry cached = this.entry;
        // Class objects are compared by identity. A subclass instance is a different owner and
        // triggers a new lookup.
        if (cached != null && cached.getOwner() == owner) {
            return cached.getField();
        }
        Field found = null;
        Iterator<Class<?>> iterator = ReflectKt.hierarchy(owner).iterator();
        outer:
        while (iterator.hasNext()) {
            Class<?> current = iterator.next();
            // Each class is searched with all names in order before moving to its superclass. With
            // names ("a", "b"), a subclass declaring b wins over a superclass declaring a.
            for (String name : names) {
                Field candidate;
                try {
                    candidate = current.getDeclaredField(name);
                } catch (Throwable t) {
                    candidate = null;
                }
                if (candidate != null) {
                    found = candidate;
                    break outer;
                }
            }
        }
        if (found != null) {
            // setAccessible makes private and protected fields usable by get and set. It is done
            // once per resolve, not on every access.
            found.setAccessible(true);
        }
        this.entry = new Entry(owner, found);
        return found;
    }

    private static final class Entry {
        private final Class<?> owner;
        private final Field field;

        public Entry(Class<?> owner, Field field) {
            this.owner = owner;
            this.field = field;
        }

        public Class<?> getOwner() {
            return this.owner;
        }

        public Field getField() {
            return this.field;
        }
    }

    /**
     * Returns false for a null instance, an unresolved field, or any exception from Field.set,
     * such as a value of the wrong type.
     */
    public boolean set(Object instance, Object value) {
        if (instance == null) {
            return false;
        }
        Field field = resolve(instance.getClass());
        if (field == null) {
            return false;
        }
        try {
            field.set(instance, value);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
