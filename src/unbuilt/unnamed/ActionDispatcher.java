/*
 * Implements one single-argument function whose behaviour is picked by the byte id fixed at
 * construction, with receiver supplying the context object that each branch casts to its own type.
 * Callers construct it with an id and then assign receiver. The branches here that create
 * dispatchers or actions set their fields before a store-store fence, so those writes are ordered
 * ahead of publication. Most branches return Unit, a Boolean, a traversal action or a delegated
 * result. Ids 5 and 6 fall through to a shared boolean return, and any id outside 0 to 28 goes to
 * the default branch.
 */
package unnamed;

import android.app.Dialog;
import android.os.CancellationSignal;

import io.github.talnovo.mivolumeenhanced.hook.core.FieldRef;
import io.github.talnovo.mivolumeenhanced.hook.headset.AncController;
import io.github.talnovo.mivolumeenhanced.hook.misound.MiSoundHooks;
import io.github.talnovo.mivolumeenhanced.hook.systemui.AncRow;
import io.github.talnovo.mivolumeenhanced.hook.systemui.PluginLocator;
import io.github.libxposed.api.XposedInterface;

import java.lang.invoke.VarHandle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

public final class ActionDispatcher implements Function1 {
    /**
     * Context object for the active branch, assigned after construction; each branch casts it to
     * the type it expects, so a non-null receiver of the wrong type throws ClassCastException.
     */
    public Object receiver;
    /**
     * Selects the switch branch; ids 0 to 28 have their own case, and any other value, including a
     * negative one, reaches the default.
     */
    public final byte $id;

    public ActionDispatcher(byte operation) {
        this.$id = operation;
    }

    @Override
    public final Object invoke(Object obj) {
        byte id = this.$id;
        boolean accepted = true;
        Object result;
        boolean matched;
        switch (id) {
            case 0:
                // Compares by identity, so a collection that contains itself prints a marker
                // instead of recursing into its own text form.
                return obj == (BaseCollection) this.receiver ? "(this Collection)" : String.valueOf(obj);
            case 1:
                {
                    BaseMap map = (BaseMap) this.receiver;
                    Map.Entry entry = (Map.Entry) obj;
                    // getClass acts as a null check: a null entry throws NullPointerException here
                    // before any text is built.
                    entry.getClass();
                    Object key;
                    // The key and the value are each replaced by a marker when they are the map
                    // itself; for example, key a with value 1 gives a=1.
                    StringBuilder builder = new StringBuilder((key = entry.getKey()) == map ? "(this Map)"
                            : String.valueOf(key)).append('=');
                    Object value = entry.getValue();
                    return builder.append(value != map ? String.valueOf(value) : "(this Map)").toString();
                }
            case 2:
                {
                    AlignmentTracker tracker = (AlignmentTracker) this.receiver;
                    LineOwner child = (LineOwner) obj;
                    result = Unit.INSTANCE;
                    // A child whose place order is Integer.MAX_VALUE adds no lines, and the branch
                    // returns Unit at once.
                    if (child.getPlaceOrder() != Integer.MAX_VALUE) {
                        if (child.getAlignmentLines().dirty) {
                            // When the owner is in forced layout, the child's forced flag is set
                            // to true for its layout and then put back to its previous value, so
                            // the forcing does not stay on the child.
                            if (tracker.owner.isForcedLayout()) {
                                boolean forced = child.isForcedLayout();
                                child.setForcedLayout(true);
                                child.layoutChildren();
                                child.setForcedLayout(forced);
                            } else {
                                child.layoutChildren();
                            }
                        }
                        // Lines measured on the child are recorded against its inner coordinator
                        // first.
                        for (Map.Entry entry : (Set<Map.Entry>) child.getAlignmentLines().lineMap.entrySet()) {
                            tracker.addLine((LineKey) entry.getKey(), ((Number) entry.getValue()).intValue(), child.getInnerCoordinator());
                        }
                        // Walks outward through wrappedBy up to, but not including, the owner's
                        // inner coordinator, re-adding each line known on every coordinator in
                        // between at its position there; getClass throws if the chain ends before
                        // the owner is reached.
                        Coordinator coordinator = child.getInnerCoordinator().wrappedBy;
                        coordinator.getClass();
                        while (!coordinator.equals(tracker.owner.getInnerCoordinator())) {
                            for (LineKey line : (Set<LineKey>) tracker.linesOf(coordinator).keySet()) {
                                tracker.addLine(line, tracker.positionOf(coordinator, line), coordinator);
                            }
                            coordinator = coordinator.wrappedBy;
                            coordinator.getClass();
                        }
                    }
                    return result;
                }
            case 3:
                return AncController.reduceState((AncController) this.receiver, (UiState) obj);
            case 4:
                return AncRow.reduceState((WeakReference) this.receiver, (UiState) obj);
            case 5:
                {
                    NodeMatcher matcher = (NodeMatcher) this.receiver;
                    matched = ((MatchableNode) obj).matches(matcher.target);
                    // break keeps matched, so ids 5 and 6 return it boxed from the shared return
                    // at the end.
                    break;
                }
            case 6:
                matched = ((KeySet) this.receiver).contains(((KeyedItem) obj).key);
                break;
            case 7:
                {
                    ScrollDeltaHandler handler = (ScrollDeltaHandler) this.receiver;
                    float scrollDelta = (Float) obj;
                    ScrollPosition position = handler.position;
                    // The new position is the current value plus the delta; for example, current
                    // 10.0 and delta 2.5 give 12.5.
                    position.update(position.current.getFloatValue() + scrollDelta);
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    TrackedTarget target = (TrackedTarget) this.receiver;
                    EffectScope scope = (EffectScope) obj;
                    // Returns a kind 1 DisposeAction bound to the receiver's target.
                    DisposeAction action = new DisposeAction((byte) 1);
                    action.target = target;
                    VarHandle.storeStoreFence();
                    return action;
                }
            case 9:
                {
                    PropertyReceiver properties = (PropertyReceiver) this.receiver;
                    TraversalNode node = (TraversalNode) obj;
                    // getClass throws on a null node before it is cast to ConfigNode.
                    node.getClass();
                    ConfigNode config = (ConfigNode) node;
                    // The node is marked active before its block runs with the receiver's
                    // properties, and it is invalidated only after the block returns.
                    config.active = true;
                    config.block.invoke(properties);
                    NodeInvalidation.invalidate(config);
                    return Boolean.FALSE;
                }
            case 10:
                {
                    CancellationSignal signal = (CancellationSignal) this.receiver;
                    // Only a non-null throwable cancels the signal; a null argument leaves the
                    // signal untouched.
                    if ((Throwable) obj != null) {
                        signal.cancel();
                    }
                    return Unit.INSTANCE;
                }
            case 11:
                {
                    LayerContext context = (LayerContext) this.receiver;
                    DropTargetNode dropNode = (DropTargetNode) obj;
                    // A detached node is not reset, and its subtree is skipped.
                    if (!dropNode.node.attached) {
                        return TraversalAction.SkipSubtreeAndContinueTraversal;
                    }
                    DropTargetNode child = dropNode.activeChild;
                    // An active child is visited by a fresh dispatcher with the same context, and
                    // its descendants are visited only when that visit returns ContinueTraversal,
                    // so the reset follows the whole activeChild chain.
                    if (child != null) {
                        ActionDispatcher visitor = new ActionDispatcher((byte) 11);
                        visitor.receiver = context;
                        VarHandle.storeStoreFence();
                        if (visitor.invoke(child) == TraversalAction.ContinueTraversal) {
                            NodeTraversal.visitDescendants(child, visitor);
                        }
                    }
                    // Both fields are cleared after the child chain is handled, whether or not a
                    // child was present.
                    dropNode.activeChild = null;
                    dropNode.activeTarget = null;
                    return TraversalAction.ContinueTraversal;
                }
            case 12:
                {
                    FlagRef flag = (FlagRef) this.receiver;
                    DropTargetNode dropNode = (DropTargetNode) obj;
                    if (!dropNode.attached) {
                        return TraversalAction.SkipSubtreeAndContinueTraversal;
                    }
                    // A node that still holds an active child here is reported through
                    // StateErrors.raise before the field is cleared.
                    if (dropNode.activeChild != null) {
                        StateErrors.raise("DragAndDropTarget self reference must be null at the start of a drag and drop session");
                    }
                    dropNode.activeChild = null;
                    // The flag is OR-accumulated across the traversal: once any attached node has
                    // an active target it stays true, and nodes without a target never reset it.
                    flag.value = flag.value || dropNode.activeTarget != null;
                    return TraversalAction.ContinueTraversal;
                }
            case 13:
                {
                    NodePredicate predicate = (NodePredicate) this.receiver;
                    NodeElement element = (NodeElement) obj;
                    // Elements that are not FocusElement are accepted without consulting the
                    // predicate; only FocusElement values are tested.
                    return element instanceof FocusElement ? ((Boolean) predicate.invoke(element)).booleanValue() : accepted;
                }
            case 14:
                {
                    MeasureCache cache = (MeasureCache) this.receiver;
                    MeasureRequest request = (MeasureRequest) obj;
                    MeasureSpec spec = request.spec;
                    int width = request.width;
                    int height = request.height;
                    // Rebuilds the request with a null first argument but the same spec, width and
                    // height, and returns only the height of the measured result.
                    return cache.measure(new MeasureRequest(null, spec, width, height)).height;
                }
            case 15:
                {
                    Resumable resumable = (ResumableTask) this.receiver;
                    result = Unit.INSTANCE;
                    // The compareAndSet on the task's own done flag resumes it at most once, even
                    // if several callers race.
                    if (((ResumableTask) resumable).done.compareAndSet(false, true)) {
                        resumable.resumeWith(result);
                        return result;
                    }
                    return result;
                }
            case 16:
                {
                    LayerDrawer drawer = (LayerDrawer) this.receiver;
                    DrawHost host = (DrawHost) obj;
                    ClipShape clipShape = drawer.clipShape;
                    // Clipping happens only when clipping is enabled, the shape is ready and a
                    // shape exists; in every other case the layer draws unclipped.
                    if (drawer.clipEnabled && drawer.shapeReady && clipShape != null) {
                        ModuleConfigLoader context = host.getContext();
                        // The size is captured before clipping, so the finally block can restore
                        // it along with the canvas state even if draw throws.
                        long size = context.getSize();
                        context.getCanvas().save();
                        try {
                            ((ModuleConfigLoader) ((LayerContext) context.first).drawContext).getCanvas().clip(clipShape);
                            drawer.draw(host);
                        } finally {
                            context.getCanvas().restore();
                            context.setSize(size);
                        }
                    } else {
                        drawer.draw(host);
                    }
                    return Unit.INSTANCE;
                }
            case 17:
                {
                    LayerCallbacks callbacks = (LayerCallbacks) this.receiver;
                    DrawHost host = (DrawHost) obj;
                    CanvasTarget canvas = host.getContext().getCanvas();
                    BinaryOperation onDraw = callbacks.onDraw;
                    if (onDraw != null) {
                        // The callback is optional; when it is set, it gets the current canvas and
                        // the context's second value as the drawer.
                        onDraw.linkOrFail(canvas, (LayerDrawer) host.getContext().second);
                    }
                    return Unit.INSTANCE;
                }
            case 18:
                {
                    InputHandler handler = (InputHandler) this.receiver;
                    InputEvent event = (InputEvent) obj;
                    // The handler sees the event before the optional listener does.
                    handler.handle(event);
                    Function1 listener = handler.listener;
                    if (listener != null) {
                        listener.invoke(event);
                    }
                    return Unit.INSTANCE;
                }
            case 19:
                {
                    ResultNode node = (ResultNode) this.receiver;
                    TraversalNode visited = (TraversalNode) obj;
                    visited.getClass();
                    // Copies the visited node's state into the receiver's result; visited must be
                    // a ResultNode or the cast throws.
                    node.result = ((ResultNode) visited).state;
                    return Boolean.FALSE;
                }
            case 20:
                {
                    ModeValue mode = (ModeValue) this.receiver;
                    UiState state = (UiState) obj;
                    state.getClass();
                    // Returns a copy of the state that carries the receiver's mode, with the
                    // remaining arguments passed as given.
                    return UiState.copy(state, false, false, false, false, mode, 15);
                }
            case 21:
                return MiSoundHooks.interceptField((FieldRef) this.receiver, (XposedInterface.Chain) obj);
            case 22:
                {
                    Dialog dialog = (AppDialog) this.receiver;
                    EffectScope scope = (EffectScope) obj;
                    // The dialog is shown as soon as this runs, and the returned kind 2 action is
                    // bound to the same dialog.
                    dialog.show();
                    DisposeAction action = new DisposeAction((byte) 2);
                    action.target = dialog;
                    VarHandle.storeStoreFence();
                    return action;
                }
            case 23:
                {
                    PendingResult pending = (PendingResult) this.receiver;
                    Throwable cause = (Throwable) obj;
                    // The pending result is completed with null whatever the cause is, including a
                    // null cause.
                    pending.complete(null);
                    return Unit.INSTANCE;
                }
            case 24:
                ((ElementCollector) this.receiver).add((ChainElement) obj);
                // Always reports TRUE after adding the element.
                return Boolean.TRUE;
            case 25:
                return PluginLocator.interceptLoad((XposedInterface) this.receiver, (XposedInterface.Chain) obj);
            case 26:
                ((ValueSink) this.receiver).accept(obj);
                return Unit.INSTANCE;
            case 27:
                {
                    ComposeLoop loop = (ComposeLoop) this.receiver;
                    Throwable cause = (Throwable) obj;
                    // The cancellation wraps the incoming cause, so the cause travels with it into
                    // the cancelled job.
                    CancellationException cancellation = new CancellationException("Recomposer effect job completed");
                    cancellation.initCause(cause);
                    // All state changes happen under stateLock, so they are ordered against any
                    // other code holding that lock.
                    synchronized (loop.stateLock) {
                        TaskJob effectJob = loop.effectJob;
                        // If an effect job is still present, the loop moves to ShuttingDown,
                        // cancels that job, drops runnerJob and leaves the rest to a kind 18
                        // action that gets the loop and the cause when the job completes; with no
                        // job, it records the cancellation as closeCause and moves straight to
                        // ShutDown.
                        if (effectJob != null) {
                            FlowState state = loop.stateFlow;
                            LoopState shuttingDown = LoopState.ShuttingDown;
                            state.getClass();
                            state.updateState(null, shuttingDown);
                            effectJob.cancel(cancellation);
                            loop.runnerJob = null;
                            PairAction completion = new PairAction((byte) 18);
                            completion.first = loop;
                            completion.second = cause;
                            VarHandle.storeStoreFence();
                            effectJob.invokeOnCompletion(completion);
                        } else {
                            loop.closeCause = cancellation;
                            FlowState state = loop.stateFlow;
                            LoopState shutDown = LoopState.ShutDown;
                            state.getClass();
                            state.updateState(null, shutDown);
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 28:
                {
                    ArrayList items = (ArrayList) this.receiver;
                    PlaceScope scope = (PlaceScope) obj;
                    int size = items.size();
                    // Items are placed in list order at offset (0, 0); size is read once, so the
                    // list must not change while the loop runs.
                    for (int i = 0; i < size; i++) {
                        PlaceScope.place(scope, (PlacedItem) items.get(i), 0, 0);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    RestoredStateAccess access = (RestoredStateAccess) this.receiver;
                    ((String) obj).getClass();
                    // A null key has already thrown at getClass above; Unit is returned only when
                    // the controller is attached, and in any other case StateFailures.raise is
                    // called.
                    if (((SavedStateController) access.controller).attached) {
                        return Unit.INSTANCE;
                    }
                    StateFailures.raise("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state");
                    return null;
                }
        }
        return matched;
    }
}
