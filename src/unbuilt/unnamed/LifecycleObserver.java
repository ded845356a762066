/*
 * A lifecycle listener whose kind chooses how it reacts to events, with target holding the object
 * that kind needs. Kind 0 notifies MainActivity once, and kind 2 pushes each event's target state
 * into a ReportStateFlow. The default kind expects ON_CREATE as its first event; it then
 * unregisters itself and runs the stored creation callback.
 */
package unnamed;

import io.github.talnovo.mivolumeenhanced.MainActivity;

public final class LifecycleObserver implements LifecycleEventListener {
    public final byte kind;
    public Object target;

    public LifecycleObserver(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        switch (kind) {
            case 0: {
                Activity10 activity = (MainActivity) target;
                activity.onLifecycleReady();
                // Removing itself right after the call makes kind 0 a one-shot observer.
                activity.lifecycleRegistry.removeObserver(this);
                return;
            }
            case 1: {
                LifecycleAdapter[] set = (LifecycleAdapter[]) target;
                if (set.length > 0) {
                    LifecycleAdapter first = set[0];
                    throw null;
                }
                if (set.length > 0) {
                    LifecycleAdapter first = set[0];
                    throw null;
                }
                return;
            }
            case 2:
                ((ReportStateFlow) target).updateState(null, event.getTargetState());
                return;
            default:
                // Any event other than ON_CREATE is passed to StateChecks.fail with that message.
                if (event == LifecycleEvent.ON_CREATE) {
                    source.getLifecycle().removeObserver(this);
                    ((CreationCallback) ((CreationHook) target).target).run();
                    return;
                }
                StateChecks.fail(event, "Next event must be ON_CREATE, it was ");
        }
    }
}
