/*
 * Registers labelled actions on a property receiver from captured sheet state: when enabled, a
 * dismiss action always, then either an expand action if the state is partially expanded or a
 * collapse action if partial expansion is one of the placement's states.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class ExpansionCallback implements Function1 {
    public boolean enabled;
    public ExpandState state;
    public String dismissLabel;
    public String expandLabel;
    public String collapseLabel;
    public NullaryFunction onDismiss;
    public Contextual scope;

    @Override
    public final Object invoke(Object receiverObject) {
        boolean enabled = this.enabled;
        ExpandState state = this.state;
        String dismissLabel = this.dismissLabel;
        String expandLabel = this.expandLabel;
        String collapseLabel = this.collapseLabel;
        NullaryFunction onDismiss = this.onDismiss;
        Contextual scope = this.scope;
        PropertyReceiver receiver = (PropertyReceiver) receiverObject;
        // When disabled, nothing is registered and Unit is returned.
        if (enabled) {
            ListenerAction dismiss = new ListenerAction((byte) 3);
            dismiss.callback = onDismiss;
            // Each fence in this method orders the action's field writes before the action is
            // wrapped in a Binding and registered.
            VarHandle.storeStoreFence();
            Slot[] slots = Slots.ALL;
            receiver.register(Events.ENTER, new Binding(dismissLabel, dismiss));
            ExpansionState current = state.currentState();
            ExpansionState partial = ExpansionState.PartiallyExpanded;
            if (current == partial) {
                // Kind 2 of DispatchAction asks this state to confirm Expanded and then launches
                // the expansion on scope, with the same state as target.
                DispatchAction expand = new DispatchAction((byte) 2);
                expand.first = state;
                expand.second = scope;
                expand.third = state;
                VarHandle.storeStoreFence();
                receiver.register(Events.LEAVE, new Binding(expandLabel, expand));
            } else if (state.stateHolder.placement().contains(partial)) {
                ScopeBlock collapse = new ScopeBlock((byte) 4);
                collapse.first = state;
                collapse.second = scope;
                VarHandle.storeStoreFence();
                receiver.register(Events.EXIT, new Binding(collapseLabel, collapse));
            }
        }
        return Unit.INSTANCE;
    }
}
