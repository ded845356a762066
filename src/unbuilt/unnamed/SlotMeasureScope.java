/*
 * Measure scope used while a layout composes its slots on demand: subcompose returns the
 * measurables for a slot id, and the density and layout helpers are served from the wrapped scope.
 * Slots already composed in the main pass before state.currentIndex are returned directly. Other
 * slots are composed into approach nodes kept in state, and approachIds records the order of
 * subcompose calls through approachIndex. state and scope must be set before any call, and
 * subcompose changes state's maps, counters and the root's children.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class SlotMeasureScope implements MeasureScope, Density {
    public SlotState state;
    public InnerMeasureScope scope;

    @Override
    public final List subcompose(TwoArgFunction content, Object slotId) {
        SlotState state = this.state;
        LayoutNodeImpl root = state.root;
        SlotMap slotNodes = state.slotNodes;
        LayoutNodeImpl existing = (LayoutNodeImpl) slotNodes.get(slotId);
        // Fast path: a node composed in the main pass and sitting before currentIndex among the
        // root's children is already placed, so its measurables are reused without touching any
        // approach bookkeeping.
        if (existing != null && ((ChildList) root.children()).vector.indexOf(existing) < state.currentIndex) {
            return existing.childMeasurables();
        }
        SlotMap approachSlots = state.approachSlots;
        SlotMap approachNodes = state.approachNodes;
        SlotIdList approachIds = state.approachIds;
        // approachIndex may equal the list size, which means append, but may never exceed it.
        if (approachIds.size < state.approachIndex) {
            StateChecks.fail("Error: currentApproachIndex cannot be greater than the size of theapproachComposedSlotIds list.");
        }
        LayoutNodeImpl node = (LayoutNodeImpl) slotNodes.get(slotId);
        int size = approachIds.size;
        int index = state.approachIndex;
        // The list is reused across passes. For example, with size 3 and index 3 the id is
        // appended, and with size 3 and index 1 entry 1 is overwritten in place.
        if (size == index) {
            approachIds.add(slotId);
        } else {
            Object[] ids = approachIds.content;
            Object previous = ids[index];
            ids[index] = slotId;
        }
        state.approachIndex++;
        // known is read before any map changes, so it tells whether this slot already had an
        // approach node from an earlier call.
        boolean known = approachNodes.containsKey(slotId);
        int position = 0;
        resolve: {
            if (!known) {
                // No main-pass node exists for this slot, so one is composed only when the root is
                // attached to an owner. The precomposed handle is stored either way, and break
                // resolve skips the forceRecompose check.
                if (node == null) {
                    if (root.hasOwner()) {
                        state.ensureConsistent();
                        if (!slotNodes.contains(slotId)) {
                            approachSlots.remove(slotId);
                            Object created = approachNodes.get(slotId);
                            if (created == null) {
                                // A reusable node, if one is available, is moved to the end of the
                                // root's children. Otherwise a new node is appended. Either way
                                // precomposedCount grows by one, so the count tracks nodes parked
                                // at the tail.
                                created = state.takeReusable(slotId);
                                if (created != null) {
                                    state.move(((ChildList) root.children()).vector.indexOf(created), ((ChildList) root.children()).vector.size);
                                    state.precomposedCount++;
                                } else {
                                    int end = ((ChildList) root.children()).vector.size;
                                    LayoutNodeImpl fresh = new LayoutNodeImpl(2);
                                    // ignoreRemeasure is raised only around this insertAt and
                                    // cleared right after, so it affects just this insertion.
                                    root.ignoreRemeasure = true;
                                    root.insertAt(end, fresh);
                                    root.ignoreRemeasure = false;
                                    state.precomposedCount++;
                                    created = fresh;
                                }
                                approachNodes.put(slotId, created);
                            }
                            state.subcompose((LayoutNodeImpl) created, slotId, (ComposableLambda) content);
                        }
                    }
                    approachSlots.put(slotId, state.createPrecomposed(slotId));
                    break resolve;
                }
                // A main-pass node lying at or after currentIndex is taken over for the approach
                // pass. It moves to the end of the children, is counted as precomposed, and its
                // mapping moves from slotNodes to approachNodes so the two maps do not both own
                // it.
                state.move(((ChildList) root.children()).vector.indexOf(node), ((ChildList) root.children()).vector.size);
                state.precomposedCount++;
                slotNodes.remove(slotId);
                approachNodes.put(slotId, node);
                approachSlots.put(slotId, state.createPrecomposed(slotId));
                if (root.hasOwner()) {
                    state.ensureConsistent();
                }
            }
            LayoutNodeImpl approachNode = (LayoutNodeImpl) approachNodes.get(slotId);
            LookaheadNode nodeState;
            if (approachNode != null) {
                nodeState = (LookaheadNode) state.nodeStates.get(approachNode);
            } else {
                nodeState = null;
            }
            // Known and taken-over slots end up here. They are composed again only when their node
            // state asks for a forced recomposition.
            if (nodeState != null && nodeState.forceRecompose) {
                state.subcompose(approachNode, slotId, (ComposableLambda) content);
            }
        }
        // When no approach node was created, for example because the root has no owner, an empty
        // list is returned instead of null.
        LayoutNodeImpl result = (LayoutNodeImpl) approachNodes.get(slotId);
        List list;
        if (result != null) {
            list = result.layoutDelegate.measurePassDelegate.childDelegates();
            ChildList children = (ChildList) list;
            int count = children.vector.size;
            // Each child's alignment lines are marked dirty so they are recomputed when the caller
            // measures them.
            for (; position < count; position++) {
                ((MeasurePassNode) children.get(position)).alignmentLines.dirty = true;
            }
        } else {
            list = EmptyItems.INSTANCE;
        }
        return list;
    }

    /**
     * The density and layout members below forward to scope, with two exceptions:
     * createLayoutWithLines calls the same createLayout, and toPx computes its result here.
     */
    @Override
    public final int roundToPx(long v) {
        return this.scope.roundToPx(v);
    }

    @Override
    public final float toDp(long v) {
        return this.scope.toDp(v);
    }

    @Override
    public final LayoutResult layout(int width, int height, LineMap lines, RulerBlock rulers, PlacementBlock placement) {
        return this.scope.layout(width, height, lines, rulers, placement);
    }

    @Override
    public final int dpToPx(float v) {
        return this.scope.dpToPx(v);
    }

    @Override
    public final long toDpSize(long v) {
        return this.scope.toDpSize(v);
    }

    @Override
    public final float toSp(long v) {
        return this.scope.toSp(v);
    }

    @Override
    public final LayoutResult createLayout(int width, int height, Map lines, Alignment placement) {
        return this.scope.createLayout(width, height, lines, placement);
    }

    @Override
    public final Direction getLayoutDirection() {
        return this.scope.layoutDirection;
    }

    @Override
    public final float fontScale() {
        return this.scope.fontScale;
    }

    @Override
    public final long toSizeFromDp(float v) {
        return this.scope.toSizeFromDp(v);
    }

    @Override
    public final float density() {
        return this.scope.density;
    }

    @Override
    public final boolean isLookingAhead() {
        return this.scope.isLookingAhead();
    }

    @Override
    public final float toDpFromPx(int v) {
        return this.scope.toDpFromPx(v);
    }

    @Override
    public final LayoutResult createLayoutWithLines(int width, int height, Map lines, Alignment placement) {
        return this.scope.createLayout(width, height, lines, placement);
    }

    @Override
    public final float toSpFromPx(float v) {
        return this.scope.toSpFromPx(v);
    }

    @Override
    public final long toSizeFromPx(float v) {
        return this.scope.toSizeFromPx(v);
    }

    @Override
    public final long toDpSizeFromSize(long v) {
        return this.scope.toDpSizeFromSize(v);
    }

    @Override
    public final float toPx(float v) {
        // Converts by multiplying with the wrapped scope's density. For example, density 2.5 and v
        // 4 give 10.
        return this.scope.density() * v;
    }
}
