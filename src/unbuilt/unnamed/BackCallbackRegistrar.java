/*
 * Keeps one back callback registered with an OnBackInvokedDispatcher, or not, depending on the
 * last enable or remove call. The constructor builds a single BackInvokedHandler that points back
 * to this object. Both setEnabled and remove go through updateRegistration, which uses the
 * registered flag to decide whether the dispatcher needs a register or unregister call at the
 * fixed priority.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

import java.lang.invoke.VarHandle;

public final class BackCallbackRegistrar extends BackCallbackHandle {

    public final OnBackInvokedDispatcher dispatcher;
    public final int priority;
    public final BackInvokedHandler callback;
    /**
     * Records whether callback is currently with the dispatcher, so a repeated enable does not
     * register it twice and a remove does not unregister a handler that was never added.
     */
    public boolean registered;

    public BackCallbackRegistrar(OnBackInvokedDispatcher dispatcher, int priority) {
        this.dispatcher = dispatcher;
        this.priority = priority;
        BackInvokedHandler handler = new BackInvokedHandler();
        handler.owner = this;
        // The fence keeps the write of handler.owner ordered before the handler is stored in
        // callback.
        VarHandle.storeStoreFence();
        callback = handler;
    }

    @Override
    public final void remove() {
        updateRegistration(false);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        updateRegistration(enabled);
    }

    public final void updateRegistration(boolean enabled) {
        if (enabled) {
            if (!registered) {
                dispatcher.registerOnBackInvokedCallback(priority, callback);
                registered = true;
            }
        } else if (registered) {
            dispatcher.unregisterOnBackInvokedCallback(callback);
            registered = false;
        }
    }
}
