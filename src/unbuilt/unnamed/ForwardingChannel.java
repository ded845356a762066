/*
 * Waiter for a SuspendingMutex that forwards continuation calls to a wrapped
 * ResumableContinuationImpl. Both resume paths hand the delegate a ResumeCallback whose target
 * chain reaches the owner mutex, and both clear that mutex's OWNER slot. The order differs between
 * them: resume clears the slot before resuming, while tryResume clears it only after a token is
 * obtained.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class ForwardingChannel implements ResumableContinuation, SegmentWaiter {
    public ResumableContinuationImpl delegate;
    public SuspendingMutex owner;

    @Override
    public final void invokeOnCancellation(QueueSegment segment, int i) {
        delegate.invokeOnCancellation(segment, i);
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.context;
    }

    @Override
    public final void resume(Object obj, Invokable onCancellation) {
        // In this path the owner slot is cleared unconditionally, before the delegate is resumed.
        SuspendingMutex.OWNER.set(owner, null);
        ResumableContinuationImpl delegate = this.delegate;
        SuspendingMutex owner = this.owner;
        ActionDispatcher action = new ActionDispatcher((byte) 23);
        action.target = owner;
        // The fence keeps action.target written before action is stored into the descriptor.
        VarHandle.storeStoreFence();
        // Reuses the delegate's own resume mode.
        int i = delegate.resumeMode;
        ResumeCallback descriptor = new ResumeCallback((byte) 0);
        descriptor.target = action;
        VarHandle.storeStoreFence();
        // The resumed value is always Unit, and neither obj nor onCancellation is passed on.
        delegate.resumeImpl(Unit.INSTANCE, i, descriptor);
    }

    @Override
    public final ResumeToken tryResume(Object obj, Invokable onCancellation) {
        ResumableContinuationImpl delegate = this.delegate;
        SuspendingMutex owner = this.owner;
        ResumeCallback descriptor = new ResumeCallback((byte) 2);
        descriptor.target = owner;
        VarHandle.storeStoreFence();
        ResumeToken token = delegate.tryResume((Unit) obj, descriptor);
        // A null token means the delegate did not accept the resume, so the owner slot is left as
        // it was.
        if (token != null) {
            SuspendingMutex.OWNER.set(owner, null);
        }
        return token;
    }

    @Override
    public final boolean cancel(Throwable th) {
        return this.delegate.cancel(th);
    }

    @Override
    public final void completeResume(Object obj) {
        this.delegate.completeResume(obj);
    }
}
