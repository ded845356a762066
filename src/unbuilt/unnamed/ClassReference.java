/*
 * Describes a Java Class in Kotlin terms without Kotlin reflection. equals and hashCode both go
 * through WindowUtils.objectTypeOf. The name methods translate Java names using the Collections2
 * tables and fall back to Java's canonical or simple name. The static initializer fills
 * kotlinClasses with the 23 function interface classes, each mapped to its position in the list.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassReference implements KotlinClassInfo {
    /**
     * The wrapped class. It must be set before any other method is called.
     */
    public Class jClass;

    /**
     * Kotlin function interface classes mapped to their arity.
     */
    public static final Map kotlinClasses;

    /**
     * Two references are equal exactly when WindowUtils.objectTypeOf returns equal objects for
     * them, which matches hashCode.
     */
    public final boolean equals(Object other) {
        return (other instanceof ClassReference) && WindowUtils.objectTypeOf(this).equals(WindowUtils.objectTypeOf((ClassReference) other));
    }

    public final int hashCode() {
        return WindowUtils.objectTypeOf(this).hashCode();
    }

    public final String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }

    public final String qualifiedName() {
        String result;

        Class jClass = this.jClass;
        

        // Anonymous and local classes have no qualified name, so null is returned.
        if (jClass.isAnonymousClass()) {
            result = null;
        } else if (jClass.isLocalClass()) {
            result = null;
        } else if (jClass.isArray()) {
            Class componentType = jClass.getComponentType();
            // For a primitive component type that Collections2 knows, the result is that name with
            // Array appended. Every other array reports kotlin.Array.
            String kt = componentType.isPrimitive() ? Collections2.qualifiedNameOf(componentType.getName()) : null;
            result = kt != null ? kt.concat("Array") : "kotlin.Array";
        } else {
            // A class with no table entry falls back to getCanonicalName, which can itself be
            // null.
            result = Collections2.qualifiedNameOf(jClass.getName());
            if (result == null) {
                result = jClass.getCanonicalName();
            }
        }

        return result;
    }

    public final String simpleName() {
        String result;

        Class jClass = this.jClass;
        

        if (jClass.isAnonymousClass()) {
            result = null;
        } else if (jClass.isLocalClass()) {
            // A local class name is cut down to the part after the enclosing method or constructor
            // name followed by $.
            result = jClass.getSimpleName();
            Method enclosingMethod = jClass.getEnclosingMethod();
            if (enclosingMethod != null) {
                result = StringUtils.substringAfter(result, enclosingMethod.getName() + "$");
            } else {
                Constructor enclosingConstructor = jClass.getEnclosingConstructor();
                if (enclosingConstructor != null) {
                    result = StringUtils.substringAfter(result, enclosingConstructor.getName() + "$");
                } else {
                    // With no enclosing member, everything up to and including the $ position from
                    // StringUtils.indexOf is dropped. An index of -1 leaves the name unchanged.
                    int index = StringUtils.indexOf(result, '$', 0, 6);
                    if (index != -1) {
                        result = result.substring(index + 1, result.length());
                    }
                }
            }
        } else if (jClass.isArray()) {
            Class componentType = jClass.getComponentType();
            String kt = componentType.isPrimitive() ? Collections2.simpleNameOf(componentType.getName()) : null;
            // Arrays whose component type has no simple-name entry all report Array.
            result = kt != null ? kt.concat("Array") : "Array";
        } else {
            result = Collections2.simpleNameOf(jClass.getName());
            if (result == null) {
                result = jClass.getSimpleName();
            }
        }

        return result;
    }

    static {

        Iterable functionClasses = Lists.listOf(new Class[]{Function0.class, Function1.class, Function2.class,
                Invokable.class, Function4.class, Function5.class, Function6.class, Function7.class, Function8.class,
                Function9.class, Function10.class, Function11.class, Function12.class, Function13.class,
                Function14.class, Function15.class, Function16.class, Function17.class, Function18.class,
                Function19.class, Function20.class, Function21.class, Function22.class});
        // Presizes the list from the source iterable's size.
        ArrayList constants = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(functionClasses));
        int index = 0;
        for (Object item : functionClasses) {
            int next = index + 1;
            // The running index can only be negative after int overflow, which is handed to
            // Lists.throwIndexOverflow.
            if (index < 0) {
                Lists.throwIndexOverflow();
                throw null;
            }
            // Pairs each class with its position. For example, Function0 maps to 0 and Invokable
            // to 3.
            constants.add(new OppoReport((Class) item, Integer.valueOf(index)));
            index = next;
        }
        int size = constants.size();
        // The number of pairs picks the map form: an empty mapping, a singleton map, or a
        // LinkedHashMap in list order. With 23 entries, the LinkedHashMap branch runs.
        if (size == 0) {
            kotlinClasses = EmptyMapping.INSTANCE;
        } else if (size != 1) {
            Map kotlinClassesMap = new LinkedHashMap(CommonUtils.mapCapacity(constants.size()));

            for (Object item : constants) {
                OppoReport constant = (OppoReport) item;
                kotlinClassesMap.put(constant.first, constant.second);
            }

            kotlinClasses = kotlinClassesMap;
        } else {
            OppoReport constant = (OppoReport) constants.get(0);
            

            Map singleton = Collections.singletonMap(constant.first, constant.second);
            
            kotlinClasses = singleton;
        }
    }
}
