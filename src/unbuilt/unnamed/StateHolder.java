/*
 * Holds one ValueStore that is created at construction and never replaced.
 */
package unnamed;

public final class StateHolder {
    public final ValueStore state;

    public StateHolder() {
        this.state = new ValueStore();
    }
}
