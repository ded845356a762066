/*
 * A linked node subclass whose only behaviour is to print itself as <Head>.
 */
package unnamed;

public final class HeadMarker extends LinkedNode {
    public final String toString() {
        return "<Head>";
    }
}
