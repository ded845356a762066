/*
 * Packs many two-argument callbacks into one class: kind picks the behaviour, first and second
 * hold the captured values, and invoke receives the call's two arguments. Many kinds are
 * composable bodies that take a composer and a changed-flags int. They either emit a layout node
 * through a fixed sequence of updates or skip to the group end. Other kinds update a keyed
 * collection, draw a rounded stroke, run a layer's draw under read observation, or hand off to a
 * volume panel hook. first and second must be set before invoke, because each case casts them to
 * the types its kind expects.
 */
package unnamed;

import io.github.talnovo.mivolumeenhanced.hook.systemui.VolumePanelHooks;
import io.github.libxposed.api.XposedInterface;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Map;

public final class TwoArgLambda implements TwoArgFunction {
    /**
     * Picks the case in invoke. Any value above 13 takes the hook branch.
     */
    public final byte kind;
    /**
     * Captured inputs whose runtime types depend on kind. They are cast unchecked, so a mismatch
     * fails with ClassCastException.
     */
    public Object first;
    public Object second;

    public TwoArgLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object firstArg, Object secondArg) {
        byte kind = this.kind;
        EmptyMarker empty = ComposerConstants.EMPTY;
        NodeFactory nodeFactory = LayoutNodeImpl.CONSTRUCTOR;
        boolean falseValue = false;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                Resolver resolver = (Resolver) this.first;
                Updater updater = (Updater) this.second;
                int index = (Integer) firstArg;
                Entry entry = (Entry) secondArg;
                // Kind 0 stores the entry at the given index only when the resolver's key set
                // lacks its key, then signals a change with Unit. Entries with known keys are
                // ignored.
                if (!resolver.keys.includes(entry.key)) {
                    updater.put(index, entry);
                    updater.changes.tryEmit(unit);
                }
                break;
            }
            case 1: {
                String text = (String) this.first;
                ComposableLambda content = (ComposableLambda) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                int changed = (Integer) secondArg;
                // Unless the low two bits of changed equal 2, the body runs as changed. When they
                // equal 2 the composer may skip, and skipToGroupEnd then keeps the slot table in
                // step.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    boolean textChanged = composer.changed(text);
                    Object remembered = composer.rememberedValue();
                    // The semantics lambda is rebuilt when text changes or the slot is still
                    // empty. The fence orders its captured field before it is remembered.
                    if (textChanged || remembered == empty) {
                        CapturingLambda lambda = new CapturingLambda((byte) 0);
                        remembered = lambda;
                        lambda.captured = text;
                        VarHandle.storeStoreFence();
                        composer.updateRememberedValue(remembered);
                    }
                    Alignment properties = (Alignment) remembered;
                    Measurement modifier = SemanticsModifiers.semantics(ModifierRoot.INSTANCE, false, properties);
                    LayoutPolicy policy = BoxLayouts.policyFor(UiNodeKeys.TOP_START, false);
                    int keyHash = Long.hashCode(composer.compoundKeyHash);
                    LocalsMap locals = composer.currentLocals();
                    Measurement materialized = ModifierMaterializer.materialize(composer, modifier);
                    UiNodeFactory.COMPANION.getClass();
                    // Emitting a node follows a fixed order: open the node, create or reuse it
                    // depending on inserting, apply policy, locals and key hash, then the
                    // materialized modifier, compose the children, and close with end(true). The
                    // modifier is materialized before startNode.
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposeSupport.update(UiNodeKeys.SET_POLICY, composer, policy);
                    ComposeSupport.update(UiNodeKeys.SET_LOCALS, composer, locals);
                    Integer boxedHash = keyHash;
                    ComposeSupport.update(UiNodeKeys.SET_KEY_HASH, composer, boxedHash);
                    ComposeSupport.applyKeyHash(composer);
                    ComposeSupport.update(UiNodeKeys.SET_MODIFIER, composer, materialized);
                    content.invoke(composer, 0);
                    composer.end(true);
                    break;
                }
                composer.skipToGroupEnd();
                break;
            }
            case 2: {
                RoundedOutline outline = (RoundedOutline) this.first;
                FillBrush brush = (FillBrush) this.second;
                DrawingScope scope = (DrawingScope) firstArg;
                float strokeWidth = (Float) secondArg;
                // The stroke is rounded up to whole pixels, negative widths become 0, and the
                // result is capped at half the smaller side, rounded up. For example, a width of
                // 3.2 on a 100x40 area gives inset 4.
                float inset = Math.min((float) Math.ceil(strokeWidth < 0.0F ? 0.0F : strokeWidth),
                        (float) Math.ceil(SizeMath.minDimension(scope.size()) / 2.0F));
                if (inset < 0.0F) {
                    inset = 0.0F;
                }

                float halfInset = inset / 2.0F;
                // Offsets and sizes are packed with x in the high 32 bits and y in the low 32
                // bits. With inset 4 on 100x40 this gives topLeft (2,2) and a 96x36 rectangle.
                long topLeft = (long) Float.floatToRawIntBits(halfInset) << 32 | Float.floatToRawIntBits(halfInset) & 0xffffffffL;
                float width = Float.intBitsToFloat((int) (scope.size() >> 32)) - inset;
                float height = Float.intBitsToFloat((int) (scope.size() & 0xffffffffL)) - inset;
                long rectSize = (long) Float.floatToRawIntBits(width) << 32 | Float.floatToRawIntBits(height) & 0xffffffffL;
                // The cap can round above half the side: with a smaller side of 41 and a wide
                // stroke, the inset is 21 and 42 is more than 41, so the whole area is filled
                // instead of stroked.
                boolean filled = inset * 2.0F > SizeMath.minDimension(scope.size()) ? true : falseValue;
                long radius = outline.radius;
                StrokeStyle stroke = new StrokeStyle(inset, 0.0F, 0, 0, 30);
                if (filled) {
                    DrawingScope.drawRoundRect(scope, brush, 0L, 0L, radius, null, 246);
                    return unit;
                }
                // A corner radius smaller than half the stroke is drawn as a filled shape clipped to its inner area.
                if (Float.intBitsToFloat((int) (radius >> 32)) < halfInset) {
                    float clipWidth = Float.intBitsToFloat((int) (scope.size() >> 32)) - inset;
                    float clipHeight = Float.intBitsToFloat((int) (scope.size() & 0xffffffffL)) - inset;
                    ModuleConfigLoader drawContext = scope.drawContext();
                    long previousSize = drawContext.getSize();
                    // The canvas state is saved before the clip and restored in finally together
                    // with the previous draw size, so the clip does not reach later drawing even
                    // if drawRoundRect throws.
                    drawContext.getCanvas().save();
                    try {
                        ((ModuleConfigLoader) ((ListenerRegistry) drawContext.transform).owner).getCanvas()
                                .clipRect(inset, inset, clipWidth, clipHeight, 0);
                        DrawingScope.drawRoundRect(scope, brush, 0L, 0L, radius, null, 246);
                    } finally {
                        drawContext.getCanvas().restore();
                        drawContext.setSize(previousSize);
                    }
                    return unit;
                }
                // Usual case: the stroke is centred on a rectangle inset by half its width, and
                // the radius shrinks by the same amount so that the outer edge follows the
                // outline.
                DrawingScope.drawRoundRect(scope, brush, topLeft, rectSize, Nodes.shrink(radius, halfInset), stroke, 208);
                return unit;
            }
            case 3: {
                Measurement modifier = (Measurement) this.first;
                Alignment onDraw = (Alignment) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                ((Integer) secondArg).getClass();
                // Restart entry: the incoming int is only checked for null, and the callee
                // receives changedFlags(1) instead of the caller's flags. Kinds 5, 8, 11 and 12
                // follow the same pattern.
                Lists.drawArea(modifier, onDraw, composer, ComposeSupport.changedFlags(1));
                return unit;
            }
            case 4: {
                LookaheadNode nodeState = (LookaheadNode) this.first;
                ComposableLambda content = (ComposableLambda) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                int changed = (Integer) secondArg;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    Boolean value = (Boolean) nodeState.active.getValue();
                    boolean booleanValue = value;
                    // When not inserting, a key-207 group whose stored aux differs from the
                    // current active flag starts group reuse from here, but only if no reuse is
                    // already in progress.
                    if (!composer.inserting && composer.reader.groupKey() == 207
                            && !Intrinsics.areEqual(composer.reader.groupAux(), value) && composer.reusingGroup < 0) {
                        composer.reusingGroup = composer.reader.currentGroup;
                        composer.reusing = true;
                    }

                    // The active flag is the group's object key, so flipping it is what the check
                    // above detects on the next pass.
                    composer.start(207, 0, null, value);
                    boolean stateChanged = composer.changedBoolean(booleanValue);
                    if (booleanValue) {
                        content.invoke(composer, 0);
                    } else {
                        // Deactivation requires that no nodes were emitted in this group yet.
                        if (composer.nodeIndex != 0) {
                            RuntimeErrors.report("No nodes can be emitted before calling deactivateToEndGroup");
                        }

                        if (!composer.inserting) {
                            // If the flag did not change, the deactivated group is skipped as it
                            // is. If it changed, a deactivate operation is recorded, invalidations
                            // between group and groupEnd are dropped, and the reader skips to the
                            // group end.
                            if (!stateChanged) {
                                composer.skipReaderToGroupEnd();
                            } else {
                                TableReader reader = composer.reader;
                                int group = reader.currentGroup;
                                int groupEnd = reader.currentEnd;
                                ChangeListWriter writer = composer.changeListWriter;
                                writer.getClass();
                                writer.realizeOperationLocation(false);
                                writer.changeList.operations.push(OperationTypes.DEACTIVATE_CURRENT_GROUP);
                                Lists.removeRange(composer.invalidations, group, groupEnd);
                                composer.reader.skipToGroupEnd();
                            }
                        }
                    }

                    // Reuse ends once the reader is back at the group where it began, so it covers
                    // only this group's contents.
                    if (composer.reusing && composer.reader.parent == composer.reusingGroup) {
                        composer.reusingGroup = -1;
                        composer.reusing = false;
                    }

                    composer.end(false);
                    return unit;
                }
                composer.skipToGroupEnd();
                return unit;
            }
            case 5: {
                Map values = (Map) this.first;
                Arrangement onChange = (Arrangement) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                ((Integer) secondArg).getClass();
                ConfigScreenKt.mapContent(values, onChange, composer, ComposeSupport.changedFlags(1));
                return unit;
            }
            case 6: {
                LayerCoordinator coordinator = (LayerCoordinator) this.first;
                DrawBlock drawBlock = (DrawBlock) this.second;
                CanvasHandle canvas = (CanvasHandle) firstArg;
                GraphicsLayerHandle layer = (GraphicsLayerHandle) secondArg;
                LayoutNodeImpl layoutNode = coordinator.layoutNode;
                // Drawing happens only for attached nodes. canvas and layer are stored on the
                // coordinator first, so the observed draw block can read them. drawSkipped records
                // whether this call drew.
                if (layoutNode.isAttached()) {
                    coordinator.canvas = canvas;
                    coordinator.graphicsLayer = layer;
                    SnapshotObserverHandle snapshotObserver = OwnerLookup.requireOwner(layoutNode).getSnapshotObserver();
                    ReadCallback onCommit = LayerCoordinator.ON_DRAW_COMMIT;
                    snapshotObserver.observer.observeReads(coordinator, onCommit, drawBlock);
                    coordinator.drawSkipped = false;
                    return unit;
                }
                coordinator.drawSkipped = true;
                return unit;
            }
            case 7: {
                ComposableLambda content = (ComposableLambda) this.first;
                ContentScope contentScope = (ContentScope) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                int changed = (Integer) secondArg;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2 ? true : falseValue)) {
                    // Kinds 7 and 9 call content with the captured scope, passing 6 and 0 as its
                    // flags.
                    content.invokeWith(contentScope, composer, 6);
                    return unit;
                }
                composer.skipToGroupEnd();
                return unit;
            }
            case 8: {
                Measurement modifier = (Measurement) this.first;
                ComposableLambda content = (ComposableLambda) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                ((Integer) secondArg).getClass();
                Containers.container(modifier, content, composer, ComposeSupport.changedFlags(1));
                return unit;
            }
            case 9: {
                ComposableLambda content = (ComposableLambda) this.first;
                SlotScope slotScope = (SlotScope) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                int changed = (Integer) secondArg;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    slotScope.getClass();
                    content.invokeWith(slotScope, composer, 0);
                    return unit;
                }
                composer.skipToGroupEnd();
                return unit;
            }
            case 10: {
                ReportEntry entry = (ReportEntry) this.first;
                ReportDetails details = (ReportDetails) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                int changed = (Integer) secondArg;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Rows are stacked with 4 dp spacing, start-aligned, inside a modifier given 4
                    // dp of padding.
                    SpacedArrangement arrangement = new SpacedArrangement(4.0F, new SpacingAlignment((byte) 0));
                    Measurement modifier = Equality.padding(ModifierRoot.INSTANCE, 0.0F, 4.0F, 0.0F, 0.0F, 13);
                    StackPolicy policy = StackLayouts.policyFor(arrangement, UiNodeKeys.START, composer, 0);
                    int keyHash = Long.hashCode(composer.compoundKeyHash);
                    LocalsMap locals = composer.currentLocals();
                    Measurement materialized = ModifierMaterializer.materialize(composer, modifier);
                    UiNodeFactory.COMPANION.getClass();
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposeSupport.update(UiNodeKeys.SET_POLICY, composer, policy);
                    ComposeSupport.update(UiNodeKeys.SET_LOCALS, composer, locals);
                    Integer boxedHash = keyHash;
                    ComposeSupport.update(UiNodeKeys.SET_KEY_HASH, composer, boxedHash);
                    ComposeSupport.applyKeyHash(composer);
                    ComposeSupport.update(UiNodeKeys.SET_MODIFIER, composer, materialized);
                    Boolean status;
                    if (entry != null) {
                        status = entry.status;
                    } else {
                        status = null;
                    }
                    // Pair of the status text resource and its color.
                    OppoReport label;
                    // A true status and a false status each map to their own string and colour. A
                    // null status takes the fallback text in the secondary colour. Each branch has
                    // its own replace-group key, so changing the status replaces the group instead
                    // of updating it.
                    if (Intrinsics.areEqual(status, Boolean.TRUE)) {
                        composer.startReplaceGroup(303288581);
                        Integer resId = 2131493011;
                        PackedColor color = PackedColor.of(ViewTreeUtils.colors(composer).primaryText);
                        label = new OppoReport(resId, color);
                        composer.end(false);
                    } else if (Intrinsics.areEqual(status, Boolean.FALSE)) {
                        composer.startReplaceGroup(303291493);
                        Integer resId = 2131493012;
                        PackedColor color = PackedColor.of(ViewTreeUtils.colors(composer).warningText);
                        label = new OppoReport(resId, color);
                        composer.end(false);
                    } else {
                        // A non-null Boolean is always true or false, so this branch cannot be
                        // reached. It reports through noBranch and then throws.
                        if (status != null) {
                            composer.startReplaceGroup(303287239);
                            composer.end(false);
                            ComposeSupport.noBranch(status);
                            throw null;
                        }
                        composer.startReplaceGroup(303294382);
                        Integer resId = 2131493010;
                        PackedColor color = PackedColor.of(ViewTreeUtils.colors(composer).secondaryText);
                        label = new OppoReport(resId, color);
                        composer.end(false);
                    }
                    int labelId = ((Number) label.first).intValue();
                    long labelColor = ((PackedColor) label.second).value;
                    ConfigScreen.infoRow(ComposeSupport.stringResource(2131492889, composer),
                            ComposeSupport.stringResource(labelId, composer), labelColor, false, false, composer, 0, 24);
                    // Without details a single placeholder row is shown. With details, the title
                    // and value rows are followed by one row per item, in list order.
                    if (details == null) {
                        composer.startReplaceGroup(812421458);
                        ConfigScreen.infoRow(ComposeSupport.stringResource(2131492888, composer),
                                ComposeSupport.stringResource(2131492989, composer), ViewTreeUtils.colors(composer).secondaryText,
                                false, false, composer, 0, 24);
                        composer.end(false);
                    } else {
                        composer.startReplaceGroup(812691592);
                        ConfigScreen.infoRow(ComposeSupport.stringResource(2131492890, composer), details.title,
                                ViewTreeUtils.colors(composer).primaryText, false, false, composer, 0, 24);
                        ConfigScreen.infoRow(ComposeSupport.stringResource(2131492887, composer), String.valueOf(details.value),
                                ViewTreeUtils.colors(composer).primaryText, true, false, composer, 3072, 16);
                        ArrayList items = details.items;
                        int size = items.size();
                        int i = 0;
                        while (i < size) {
                            Object item = items.get(i);
                            i++;
                            ConfigScreen.itemRow((ReportItem) item, composer, 0);
                        }
                        composer.end(false);
                    }
                    composer.end(true);
                    return unit;
                }
                composer.skipToGroupEnd();
                return unit;
            }
            case 11: {
                Measurement modifier = (Measurement) this.first;
                TwoArgFunction content = (TwoArgFunction) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                ((Integer) secondArg).getClass();
                Lists.layoutArea(modifier, content, composer, ComposeSupport.changedFlags(1));
                return unit;
            }
            case 12: {
                SurfaceStyle style = (SurfaceStyle) this.first;
                ComposableLambda content = (ComposableLambda) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                ((Integer) secondArg).getClass();
                Surface.content(style, content, composer, ComposeSupport.changedFlags(1));
                return unit;
            }
            case 13: {
                NavigationCallback callback = (NavigationCallback) this.first;
                ComposableLambda content = (ComposableLambda) this.second;
                SlotComposer composer = (SlotComposer) firstArg;
                int changed = (Integer) secondArg;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    Object remembered = composer.rememberedValue();
                    // The callback lambda is created only while the slot is empty. It is not keyed
                    // on callback, so later calls keep the first instance.
                    if (remembered == empty) {
                        CallbackLambda lambda = new CallbackLambda((byte) 1);
                        remembered = lambda;
                        lambda.captured = callback;
                        VarHandle.storeStoreFence();
                        composer.updateRememberedValue(remembered);
                    }
                    Measurement modifier = Lists.drawModifier((Alignment) remembered);
                    LayoutPolicy policy = BoxLayouts.policyFor(UiNodeKeys.TOP_START, false);
                    int keyHash = Long.hashCode(composer.compoundKeyHash);
                    LocalsMap locals = composer.currentLocals();
                    Measurement materialized = ModifierMaterializer.materialize(composer, modifier);
                    UiNodeFactory.COMPANION.getClass();
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposeSupport.update(UiNodeKeys.SET_POLICY, composer, policy);
                    ComposeSupport.update(UiNodeKeys.SET_LOCALS, composer, locals);
                    Integer boxedHash = keyHash;
                    ComposeSupport.update(UiNodeKeys.SET_KEY_HASH, composer, boxedHash);
                    ComposeSupport.applyKeyHash(composer);
                    ComposeSupport.update(UiNodeKeys.SET_MODIFIER, composer, materialized);
                    content.invoke(composer, 0);
                    composer.end(true);
                    return unit;
                }
                composer.skipToGroupEnd();
                return unit;
            }
            default:
                // The remaining kinds pass the captured interface and class loader, with the
                // call's chain and argument, to the volume panel hook and return its result.
                return VolumePanelHooks.showHideInitView((XposedInterface) this.first, (ClassLoader) this.second,
                        (XposedInterface.Chain) firstArg, secondArg);
        }
        // Kinds 0 and 1 break out of the switch and end here with Unit.
        return unit;
    }
}
