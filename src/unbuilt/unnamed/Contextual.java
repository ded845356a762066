/*
 * Declares one accessor that returns an object's CoroutineContext.
 */
package unnamed;

public interface Contextual {
    CoroutineContext getCoroutineContext();
}
