/*
 * Cancelling removes the stored callback from the owner's handler queue.
 */
package unnamed;

public final class HandlerCallbackCanceller implements Disposer {
    public HandlerOwner owner;
    public Runnable callback;

    @Override
    public final void cancel() {
        this.owner.handler.removeCallbacks(this.callback);
    }
}
