/*
 * Declares a final, empty implementation of EmptyMarker2 with no members.
 */
package unnamed;

public final class EmptyStub implements EmptyMarker2 {
}
