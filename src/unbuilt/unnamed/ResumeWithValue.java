/*
 * Runs the callback's stored transformation on the held long input and resumes the callback's
 * continuation with the result, or with a failure built from whatever the transformation throws.
 */
package unnamed;

public final class ResumeWithValue implements Func1 {
    public long input;

    @Override
    public final Object invoke(Object object) {
        long instant = this.input;
        AwaitingCallback blockingQueue = (AwaitingCallback) object;
        Func1 transformation = blockingQueue.onValue;
        // Nothing happens when there is no transformation or no continuation.
        if (transformation != null) {
            ContinuationRef continuation = blockingQueue.continuation;
            if (continuation != null) {
                Object result;
                try {
                    result = transformation.invoke((instant));
                } catch (Throwable throwable) {
                    // The throwable is not rethrown; it reaches the waiter only through the
                    // continuation.
                    result = Failures.createFailure(throwable);
                }
                continuation.resumeWith(result);
            }
        }
        return Unit.INSTANCE;
    }
}
