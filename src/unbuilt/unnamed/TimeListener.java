/*
 * Listener contract for receiving a long time value through dispatchTime.
 */
package unnamed;

public interface TimeListener extends Listener {
    void dispatchTime(long time);
}
