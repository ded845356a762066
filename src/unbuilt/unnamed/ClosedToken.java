/*
 * A failed result that carries an optional cause. Two ClosedToken objects are equal when their
 * causes are equal, and a null cause hashes to 0.
 */
package unnamed;

public final class ClosedToken extends FailedResult {
    public Throwable cause;

    public final boolean equals(Object obj) {
        return obj instanceof ClosedToken && Intrinsics.areEqual(this.cause, ((ClosedToken) obj).cause);
    }

    public final int hashCode() {
        Throwable th = this.cause;
        return th != null ? th.hashCode() : 0;
    }

    public final String toString() {
        return "Closed(" + this.cause + ')';
    }
}
