/*
 * Runs one of several zero-argument actions picked by the kind byte fixed at construction: kinds 0
 * through 13 each have their own branch, and any other kind falls to the default branch, which
 * detaches listeners from a view. The operands come from the public first, second and third
 * fields, which callers fill after construction and before invoke, and each branch casts them to
 * the types it needs, so a mismatch surfaces as a ClassCastException. Branches cover a lease
 * release with a generation-guarded counter decrement, sheet expansion, bring-into-view and
 * viewport request handling, composer state swapping, item caching, layer shape updates, entry
 * paging, ExpandState creation and a module status report. Most branches return Unit.INSTANCE;
 * others return a Boolean, bounds, an EntryPage or an ExpandState.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class DispatchAction implements NullaryFunction {
    /**
     * Operand slots whose meaning and type depend on kind; the caller sets them after
     * construction, as ExpansionCallback does for kind 2, with a store fence before handing the
     * object on.
     */
    public Object first;
    public Object second;
    public Object third;
    /**
     * Fixed at construction and the only selector of the branch invoke runs; values outside 0 to
     * 13 take the default branch.
     */
    public final byte kind;

    public DispatchAction(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            byte kind = this.kind;
            // Return value for the branches that break out of the switch; kind 5 also passes it to
            // each continuation it resumes.
            Object result = Unit.INSTANCE;
            switch (kind) {
                case 0:
                    {
                        Lease lease = (Lease) this.first;
                        LockOwner owner = (LockOwner) this.second;
                        Generation generation = (Generation) this.third;
                        // The lease is released unconditionally; only the counter update below
                        // depends on the generation.
                        lease.release();
                        AtomicInteger state = (PackedCounter) owner.state;
                        // Example: state 0x18000005 carries generation 3 in bits 27 to 30; with
                        // expected 3 it becomes 0x18000004, while with expected 2 the loop writes
                        // the same value back. The compare-and-set loop retries when another
                        // thread changed the state between get and set, so a concurrent update is
                        // not lost.
                        int expected = generation.value;
                        int current;
                        // decrements only while the 4-bit generation above bit 27 still matches
                        do {
                            current = state.get();
                        } while (!state.compareAndSet(current, (current >>> 27 & 0xf) == expected ? current - 1 : current));
                        break;
                    }
                case 1:
                    {
                        VisibilityState visibility = (VisibilityState) this.first;
                        Contextual scope = (Contextual) this.second;
                        MutableValue shown = (MutableValue) this.third;
                        // Nothing happens when not visible; otherwise the block holding the same
                        // visibility state is launched on the scope before the shown flag is
                        // cleared.
                        if (visibility.isVisible()) {
                            Coroutines.launch(scope, null, new LaunchedBlock(visibility, null, (byte) 2), 3);
                            shown.setValue(Boolean.FALSE);
                        }
                        break;
                    }
                case 2:
                    {
                        ExpandState state = (ExpandState) this.first;
                        Contextual scope = (Contextual) this.second;
                        ExpandState target = (ExpandState) this.third;
                        // The confirm callback is asked about Expanded before anything is
                        // launched; the branch returns Boolean.TRUE whether or not it agreed, so
                        // the caller sees the action as handled even when expansion was refused.
                        if ((Boolean) state.confirmStateChange.invoke(ExpansionState.Expanded)) {
                            Coroutines.launch(scope, null, new SheetBlock(target, null, (byte) 4), 3);
                        }
                        result = Boolean.TRUE;
                        break;
                    }
                case 3:
                    {
                        ExpandState state = (ExpandState) this.first;
                        ThresholdFunction positional = (ThresholdFunction) this.second;
                        ThresholdFunction velocity = (ThresholdFunction) this.third;
                        // Both thresholds are replaced together, and the branch returns Unit.
                        state.positionalThreshold = positional;
                        state.velocityThreshold = velocity;
                        break;
                    }
                case 4:
                    {
                        BringIntoViewNode node = (BringIntoViewNode) this.first;
                        // Returns null when the child bounds cannot be found; otherwise returns
                        // those bounds moved by the negated relocation offset, computed against
                        // the viewport's container size.
                        Bounds childBounds = BringIntoViewNode.findBounds(node, (LayoutCoordinator) this.second, (ScopeBlock) this.third);
                        Object translated = null;
                        if (childBounds != null) {
                            ViewportNode viewport = node.viewport;
                            // The viewport size must have been set by placement first; Checks.fail
                            // reports the misuse when it still holds -1L.
                            if (PackedLongs.equal(viewport.viewportSize, -1L)) {
                                Checks.fail("Expected BringIntoViewRequester to not be used before parents are placed.");
                            }
                            // the xor flips the sign of both packed float halves
                            translated = childBounds.translate(viewport.relocationOffset(childBounds, viewport.containerSize(), 0L) ^ 0x8000000080000000L);
                        }
                        // Worked example of the sign flip: a relocation offset of (10, -4) becomes
                        // (-10, 4), so the returned bounds shift by the opposite of the relocation
                        // offset.
                        return translated;
                    }
                case 5:
                    {
                        ViewportNode viewport = (ViewportNode) this.first;
                        FloatHolder delta = (FloatHolder) this.second;
                        OffsetCalculator calculator = (OffsetCalculator) this.third;
                        RequestQueue queue = viewport.requests;
                        // resumes pending requests from the end while their bounds are already visible
                        while (true) {
                            // The queue is handled as a stack: each pass looks at the last request
                            // and stops at the first one whose bounds lie outside the viewport,
                            // leaving it and every earlier request queued.
                            ItemVector pending = (ItemVector) queue.items;
                            int size = pending.size;
                            if (size == 0) {
                                break;
                            }
                            if (size == 0) {
                                throw new NoSuchElementException("MutableVector is empty.");
                            }
                            size--;
                            Bounds bounds = (Bounds) ((BoundsRequest) pending.content[size]).bounds.invoke();
                            // A request whose bounds provider returns null counts as satisfied and
                            // is resumed, just like one whose bounds are fully in view; the resume
                            // passes Unit.INSTANCE.
                            if (bounds == null ? false : !ViewportNode.isInViewport(viewport, bounds, 0L, 0L, 3)) {
                                break;
                            }
                            ItemVector remaining = (ItemVector) queue.items;
                            ((BoundsRequest) remaining.removeAt(remaining.size - 1)).continuation.resume(result);
                        }
                        // Focus tracking is switched off once the focused child's bounds are fully
                        // in view, so later calls stop checking it; null focused bounds leave
                        // tracking on.
                        if (viewport.trackFocusedChild) {
                            Bounds focused = (Bounds) viewport.focusedChildBounds.invoke();
                            if (focused != null && ViewportNode.isInViewport(viewport, focused, 0L, 0L, 3)) {
                                viewport.trackFocusedChild = false;
                            }
                        }
                        // The scroll delta is written into the caller's holder rather than
                        // returned, and only after the pending requests have been settled.
                        delta.value = viewport.calculateScrollDelta(calculator, 0L);
                        return result;
                    }
                case 6:
                    {
                        ComposerCore composer = (ComposerCore) this.first;
                        Changes changes = (Changes) this.second;
                        Invalidations invalidations = (Invalidations) this.third;
                        ChangeRecorder recorder = composer.recorder;
                        // The previous changes are captured before anything is replaced so every
                        // exit path can put them back.
                        Changes savedChanges = recorder.changes;
                        Invalidations savedInvalidations;
                        int[] savedCounts;
                        LocalMap savedLocals;
                        Throwable failure;
                        Throwable rethrown;
                        // swaps in the given changes and invalidations, then restores the previous state
                        restore: {
                            boolean wasActive;
                            try {
                                // The recorder takes the supplied changes and the composer the
                                // supplied invalidations, while node counts and the local map are
                                // set to null for the duration.
                                recorder.changes = changes;
                                savedInvalidations = composer.invalidations;
                                savedCounts = composer.nodeCounts;
                                savedLocals = composer.localMap;
                                composer.nodeCounts = null;
                                composer.localMap = null;
                                try {
                                    composer.invalidations = invalidations;
                                    wasActive = recorder.active;
                                } catch (Throwable t) {
                                    failure = t;
                                    break restore;
                                }
                            } catch (Throwable t) {
                                rethrown = t;
                                recorder.changes = savedChanges;
                                throw rethrown;
                            }
                            // Clears the recorder's active flag, then the handler restores the
                            // value captured in wasActive before passing the throwable on.
                            try {
                                recorder.active = false;
                                throw null;
                            } catch (Throwable t) {
                                try {
                                    recorder.active = wasActive;
                                    throw t;
                                } catch (Throwable inner) {
                                    failure = inner;
                                }
                            }
                        }
                        // Restoration runs in the reverse order of setup: invalidations, node
                        // counts and local map first, the recorder's changes last, after which the
                        // captured throwable is rethrown.
                        try {
                            composer.invalidations = savedInvalidations;
                            composer.nodeCounts = savedCounts;
                            composer.localMap = savedLocals;
                            throw failure;
                        } catch (Throwable t) {
                            rethrown = t;
                        }
                        recorder.changes = savedChanges;
                        throw rethrown;
                    }
                case 7:
                    {
                        BinaryOperation content = (BinaryOperation) this.first;
                        ValueRef holder = (ValueRef) this.second;
                        ItemKey key = (ItemKey) this.third;
                        ItemCache cache = (ItemCache) holder.element;
                        KeyedMap entries = cache.entries;
                        // The entry map is created lazily on first use and stored back on the
                        // cache, so later keys share it.
                        if (entries == null) {
                            long[] emptyGroup = MapStorage.EMPTY_GROUP;
                            entries = new KeyedMap();
                            cache.entries = entries;
                        }
                        Object cached = entries.get(key);
                        // A missing key gets a new CacheEntry tied to this cache and key; an
                        // existing entry is reused, so a repeated key never creates a second one.
                        if (cached == null) {
                            cached = new CacheEntry(cache, key);
                            entries.set(key, cached);
                        }
                        CacheEntry entry = (CacheEntry) cached;
                        // The entry is disabled before content runs with it and the key, whether
                        // it was new or reused.
                        entry.enabled = false;
                        content.invoke(entry, key);
                        return result;
                    }
                case 8:
                    {
                        Contextual scope = (Contextual) this.first;
                        ViewState state = (ViewState) this.second;
                        Context context = (Context) this.third;
                        // Only launches the block on the given scope; the branch does not wait for
                        // it and returns Unit.
                        Coroutines.launch(scope, null, new ContextBlock(state, context, null, (byte) 2), 3);
                        return result;
                    }
                case 9:
                    {
                        ItemModel model = (ItemModel) this.first;
                        Store store = (Store) this.second;
                        MutableValue value = (MutableValue) this.third;
                        CallbackAction action = new CallbackAction((byte) 20);
                        action.target = model;
                        // The fence orders the write of action.target before the action is handed
                        // to StoreBinding.update, so the action is published with its target set.
                        VarHandle.storeStoreFence();
                        StoreBinding.update(store, value, action);
                        return result;
                    }
                case 10:
                    {
                        Function1 block = (Function1) this.first;
                        LayoutCoordinator coordinator = (LayoutCoordinator) this.second;
                        BooleanBox boundsChanged = (BooleanBox) this.third;
                        // The scope is a static shared by every coordinator; block runs against it
                        // first, and the comparisons below read the values it then holds against
                        // this coordinator's cached ones.
                        LayerScope scope = LayoutCoordinator.sharedScope;
                        block.invoke(scope);
                        boolean sameShape = Helpers.same(coordinator.lastShape, scope.shape);
                        int clipChanged = 0;
                        if (coordinator.lastClip != scope.clip) {
                            clipChanged = 1;
                        }
                        ShapeOutline outline = scope.shape.createOutline(scope.size, scope.layoutDirection, scope.density);
                        scope.outline = outline;
                        // The outline is rebuilt on every call and its bounds compared with the
                        // cached outline bounds; the result goes to boundsChanged so the caller
                        // learns of a bounds change even when shape and clip are unchanged.
                        boolean sameBounds = Helpers.same(coordinator.outlineBounds, outline != null ? outline.bounds() : null);
                        boundsChanged.value = !sameBounds;
                        // Cached state is rewritten only when the shape, the clip flag or the
                        // outline bounds differ.
                        if (!sameShape || clipChanged != 0 || !sameBounds) {
                            coordinator.lastShape = scope.shape;
                            coordinator.lastClip = scope.clip;
                            ShapeOutline current = scope.outline;
                            Bounds pixelBounds = Bounds.ZERO;
                            Bounds outlineBounds;
                            // With no outline or no outline bounds, both the cached outline bounds
                            // and the pixel bounds fall back to Bounds.ZERO.
                            if (current == null || (outlineBounds = current.bounds()) == null) {
                                outlineBounds = pixelBounds;
                            }
                            coordinator.outlineBounds = outlineBounds;
                            ShapeOutline latest = scope.outline;
                            if (latest != null) {
                                Bounds latestBounds = latest.bounds();
                                if (latestBounds != null) {
                                    // Pixel bounds are the outline bounds passed through
                                    // UiHelpers.roundOut and turned back into Bounds.
                                    IntBounds rounded = UiHelpers.roundOut(latestBounds);
                                    pixelBounds = new Bounds(rounded.left, rounded.top, rounded.right, rounded.bottom);
                                }
                            }
                            coordinator.pixelBounds = pixelBounds;
                            // The node is invalidated only after the first call, and only when the
                            // clip flag changed or clipping is on and the shape changed; an
                            // outline-bounds change alone does not invalidate.
                            if (coordinator.initialized && (clipChanged != 0 || coordinator.lastClip && !sameShape)) {
                                coordinator.node.invalidate();
                            }
                        }
                        // Set after the comparison, so the very first call fills the caches
                        // without invalidating the node.
                        coordinator.initialized = true;
                        return result;
                    }
                case 11:
                    {
                        Anchor anchor = (Anchor) this.first;
                        EntryList entries = (EntryList) this.second;
                        EntrySource source = (EntrySource) this.third;
                        // With an anchor, the list first scrolls by the gap between the anchor's
                        // position and the current offset; for example, position 40 at offset 25
                        // scrolls by 15.
                        if (anchor != null) {
                            entries.scrollBy(entries.positionOf(anchor) - entries.offset);
                        }
                        // Entries visible from the current offset are collected, and the group id
                        // of the last one chooses what the source loads next; an empty visible
                        // list passes a null group id.
                        List visible = Helpers.collectEntries(entries, null, entries.offset, null);
                        Entry lastEntry = (Entry) CollectionUtils.lastOrNull(visible);
                        Integer groupId = null;
                        if (lastEntry != null) {
                            groupId = lastEntry.groupId;
                        }
                        List loaded = source.entriesFor(groupId);
                        // When both a group id and loaded entries exist, the first loaded entry is
                        // replaced by a new Entry with the same index and kind but that group id,
                        // while the rest keep their order; for example, loaded [a, b, c] becomes
                        // [a', b, c].
                        if (groupId != null && !loaded.isEmpty()) {
                            // rebuilds the first loaded entry with the group id of the last visible one
                            Entry head = (Entry) CollectionUtils.first(loaded);
                            int restSize = loaded.size() - 1;
                            List rest;
                            // The tail after the head is built three ways: empty for one loaded
                            // entry, a one-element list for two, and a copy from index 1
                            // otherwise, using indexed access for RandomAccess lists and a list
                            // iterator starting at index 1 for the rest.
                            if (restSize <= 0) {
                                rest = EmptyLists.INSTANCE;
                            } else if (restSize == 1) {
                                rest = ListBuilders.listOf(CollectionUtils.last(loaded));
                            } else {
                                ArrayList copy = new ArrayList<>(restSize);
                                if (loaded instanceof RandomAccess) {
                                    int size = loaded.size();
                                    for (int i = 1; i < size; i++) {
                                        copy.add(loaded.get(i));
                                    }
                                } else {
                                    Iterator iterator = loaded.listIterator(1);
                                    while (iterator.hasNext()) {
                                        copy.add(iterator.next());
                                    }
                                }
                                rest = copy;
                            }
                            int headIndex = head.index;
                            EntryKind headKind = head.kind;
                            head.getClass();
                            loaded = CollectionUtils.plus(ListBuilders.listOf(new Entry(headIndex, headKind, groupId)), rest);
                        }
                        // The page holds the visible entries followed by the loaded ones, together
                        // with the source's current cursor.
                        return new EntryPage(CollectionUtils.plus(visible, loaded), source.cursor());
                    }
                case 12:
                    {
                        Set states = (Set) this.first;
                        NullaryFunction factory = (NullaryFunction) this.second;
                        // New states always start Hidden; the caller's states, factory and confirm
                        // callback are passed through unchanged.
                        ExpansionState initial = ExpansionState.Hidden;
                        Function1 confirm = (Function1) this.third;
                        return new ExpandState(states, factory, initial, confirm);
                    }
                case 13:
                    {
                        Function1 onReport = (Function1) this.first;
                        Context context = (Context) this.second;
                        String moduleName = (String) this.third;
                        Handler handler = ModuleMonitor.handler;
                        context.getClass();
                        moduleName.getClass();
                        StringBuilder builder = new StringBuilder();
                        Object versionName;
                        try {
                            // A failed package lookup is captured as a failure result instead of
                            // propagating, and the version then appears as null in the report.
                            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (Throwable t) {
                            versionName = ResultFactory.failure(t);
                        }
                        String version = (String) (versionName instanceof ResultFailure ? null : versionName);
                        // The first line joins a string resource, the app version, the Android
                        // release, the manufacturer and the model.
                        builder.append(context.getString(2131492869) + " " + version + ", Android " + Build.VERSION.RELEASE + ", "
                                + Build.MANUFACTURER + " " + Build.MODEL);
                        builder.append('\n');
                        // Module status comes from the current status map keyed by module name; a
                        // missing entry or a null loaded flag reports checking.
                        ModuleInfo info = (ModuleInfo) ((Map) ModuleMonitor.statuses.getValue()).get(moduleName);
                        Boolean loaded;
                        if (info != null) {
                            loaded = info.loaded;
                        } else {
                            loaded = null;
                        }
                        String status;
                        if (Helpers.same(loaded, Boolean.TRUE)) {
                            status = "loaded";
                        } else if (Helpers.same(loaded, Boolean.FALSE)) {
                            status = "not loaded";
                        } else {
                            // A non-null value that is neither TRUE nor FALSE is passed to
                            // BranchErrors.unexpected.
                            if (loaded != null) {
                                BranchErrors.unexpected(loaded);
                                throw null;
                            }
                            status = "checking";
                        }
                        builder.append(new StringBuilder(moduleName).append(": ").append(status).toString());
                        // Details add the module and pid to the status line, then one indented
                        // line per entry with name, bracketed tag and detail, plus a count suffix
                        // only when the count is positive.
                        if (info != null) {
                            ModuleDetails details = info.details;
                            if (details != null) {
                                builder.append(", module " + details.module + ", pid " + details.pid);
                                ArrayList entries = details.entries;
                                int size = entries.size();
                                int index = 0;
                                while (index < size) {
                                    Object item = entries.get(index);
                                    index++;
                                    ModuleEntry entry = (ModuleEntry) item;
                                    builder.append('\n');
                                    String name = entry.name;
                                    String tag = entry.tag;
                                    String detail = entry.detail;
                                    int count = entry.count;
                                    String suffix = count > 0 ? TextJoin.wrapNumber(count, " (", "x)") : "";
                                    builder.append(TextJoin.startBuilder("  ", name, " [", tag, "] ").append(detail).append(suffix).toString());
                                }
                            }
                        }
                        // The whole report reaches onReport as one newline-separated string, and
                        // the branch returns Unit.
                        onReport.invoke(builder.toString());
                        return result;
                    }
                default:
                    {
                        View view = (HostView) this.first;
                        AttachListener listener = (AttachListener) this.second;
                        ContainerListener containerListener = (ContainerListener) this.third;
                        // Any kind above 13 lands here: the view loses both the attach-state
                        // listener and the container listener kept in its listener holder.
                        view.removeOnAttachStateChangeListener(listener);
                        UiHelpers.listenerHolder(view).listeners.remove(containerListener);
                        return result;
                    }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
