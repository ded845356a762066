/*
 * Collector whose emit never hands a value on: every call rethrows the stored error unchecked. The
 * collection using it therefore fails with that throwable.
 */
package unnamed;

public final class FailingCollector implements ValueCollector {
    public Throwable error;

    @Override
    public final Object emit(Object value, SuspendContinuation continuation) {
        try {
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
