/*
 * Runs one of many unrelated two-argument functions, chosen by the byte kind fixed at
 * construction. Kinds 0, 1, 25, 27 and 28 fold strings, builders or coroutine contexts. Kinds 2 to
 * 20 are composable bodies that take a Composer and an Integer of change bits. Kinds 21 to 24
 * update a layout node, and 26 returns p1 as a Boolean. Apart from kind, the class holds no state,
 * so one instance can be invoked any number of times.
 */
package unnamed;

import android.view.View;

/**
 * Several two-argument lambdas in one class; {@link #kind} selects which one runs.
 */
public final class MultiLambda implements BinaryOperation {

    /**
     * Values 0 through 28 each have a branch; any other value, including a negative byte, reaches
     * the default.
     */
    public final byte kind;

    public MultiLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Each branch casts p1 and p2 to the types it expects, so a wrong argument type throws
        // ClassCastException rather than being ignored.
        switch (kind) {
            case 26:
                // p2 is ignored; a null p1 passes through, and a non-Boolean throws.
                return (Boolean) p1;
            case 0: {
                String text = (String) p1;
                ContextElement element = (ContextElement) p2;
                // These calls throw NullPointerException on a null argument before any string is
                // built.
                text.getClass();
                element.getClass();
                // Folding elements builds a comma-separated list: "" with element E gives
                // E.toString(), and "E" with element F gives "E, F".
                return (text.length() == 0) ? element.toString() : text + ", " + element;
            }
            case 1: {
                StringBuilder builder = (StringBuilder) p1;
                Factory factory = (Factory) p2;
                // A builder of length 0 or 1 gets no separator, so a one-character prefix is kept;
                // "[" then A then B gives "[A, B".
                if (builder.length() > 1) {
                    builder.append(", ");
                }
                builder.append(factory);
                return builder;
            }
            case 25: {
                CoroutineContext context = (CoroutineContext) p1;
                ContextElement element = (ContextElement) p2;
                context.getClass();
                element.getClass();
                // Dropping the element's key first makes an element with the same key replace the
                // old one instead of appearing twice.
                CoroutineContext minusKey = context.minusKey(element.getKey());
                EmptyContext emptyContext = EmptyContext.EMPTY;
                // Identity comparison with the shared EMPTY instance; if nothing is left, the
                // element alone is the result.
                if (minusKey == emptyContext) {
                    return element;
                } else {
                    // An existing interceptor is moved to the outermost position
                    Elements elements = Elements.KEY;
                    ContextInterceptor interceptor = (ContextInterceptor) minusKey.get(elements);
                    if (interceptor == null) {
                        // Without an interceptor the element is simply joined to the rest.
                        return new CombinedContext(element, minusKey);
                    } else {
                        // Trace: a context holding A and interceptor I, plus B, leaves A here and
                        // returns CombinedContext(I, CombinedContext(B, A)).
                        minusKey = minusKey.minusKey(elements);
                        if (minusKey == emptyContext) {
                            return new CombinedContext(interceptor, element);
                        } else {
                            return new CombinedContext(interceptor, new CombinedContext(element, minusKey));
                        }
                    }
                }
            }
            case 27:
                // Delegates the whole merge to CoroutineContext.plus; kind 28 below does exactly
                // the same.
                return ((CoroutineContext) p1).plus((ContextElement) p2);
            case 2:
                // p2 holds change bits: bit 0 is passed through, and the second argument is true
                // unless the low two bits equal 2, so 3 gives (1, true), 2 gives (0, false) and 0
                // gives (0, true). When shouldExecute returns false, skipToGroupEnd skips this
                // group's content.
                if (((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    // The resource id is resolved through the composer before Text.show runs.
                    Text.show(Failures.resolve(2131034120, (Composer) p1), null, null, 0L, (Composer) p1, 56, 12);
                } else {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 9:
                if (((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    // Differs from kind 2 in the resource id, the modifier sized through Dp.sized
                    // at 16.0f and the final argument 8.
                    Text.show(
                            Failures.resolve(2131034118, (Composer) p1),
                            null,
                            Dp.sized(Colors.DEFAULT_COLOR, 16.0f),
                            0L,
                            (Composer) p1,
                            56,
                            8
                    );
                } else {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 12:
                if (((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    // Shows a Surface whose first argument is the dimension resolved from the
                    // resource id; the remaining arguments are passed as literals.
                    Surface.show(Dimens.resolve(2131492869, (Composer) p1), null, 0L, 0L, null, 0L, 0L, 0, false, 1, 0, null, (Composer) p1, 0, 24576, 245758);
                } else {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 13:
                if (((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    // Shows the shared progress element with default-looking arguments and the
                    // composer.
                    Elements.progress.show(null, 0.0F, 0.0F, null, 0L, (Composer) p1, 196608);
                } else {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 23:
                ((LayoutNodeImpl) ((Node) p1)).setPlacement((Placement) p2);
                return Unit.INSTANCE;
            case 24:
                ((Integer) p2).intValue();
                ((LayoutNodeImpl) ((Node) p1)).getClass();
                return Unit.INSTANCE;
            case 28:
                return ((CoroutineContext) p1).plus((ContextElement) p2);
            case 22: {
                LayoutNodeImpl node = (LayoutNodeImpl) ((Node) p1);
                Density density = (Density) p2;
                // The same density object is later read as Semantics to fetch values by key.
                node.density = density;
                NodeChain chain = node.nodes;
                Semantics semantics = (Semantics) density;
                // The density value, painter and insets all come from this one semantics object.
                node.updateDensity((Density3) Nodes.get(semantics, Keys.DensityKey));
                Painter painter = (Painter) Nodes.get(semantics, Keys.PainterKey);
                // Painter work runs only when the reference changes, so repeated updates with the
                // same painter cost nothing.
                if (node.painter != painter) {
                    node.painter = painter;
                    node.invalidateMeasurements();
                    // A node with a parent invalidates the parent's layer; a root node invalidates
                    // its View instead, if it has one.
                    LayoutNodeImpl parent = node.getParent();
                    if (parent != null) {
                        parent.invalidateLayer();
                    } else {
                        View view = node.view;
                        if (view != null) {
                            view.invalidate();
                        }
                    }
                    // After the node's own layers, every link in the chain is told of the new
                    // painter, starting from the head.
                    node.invalidateLayers();
                    for (NodeLink link = (NodeLink) chain.head; link != null; link = link.next) {
                        link.onPainterChange();
                    }
                }
                // Insets are set on every call, whether or not the painter changed.
                node.setInsets((Insets) Nodes.get(semantics, Keys.InsetsKey));
                NodeLink current = (NodeLink) chain.head;
                // Bit 32768 in the head's aggregateKindSet gates the whole walk; without it no
                // link is visited.
                if ((current.aggregateKindSet & 32768) != 0) {
                    for (; current != null; current = current.next) {
                        // Only links whose own kindSet has the bit are searched; others are passed
                        // over.
                        if ((current.kindSet & 32768) != 0) {
                            NodeLink child;
                            NodeList nodeList = null;
                            // Searches depth-first from the current link: mNodes is the node in
                            // hand, and nodeList, created only when needed, holds pending nodes.
                            NodeLink mNodes = current;
                            while (mNodes != null) {
                                // A delegating node's delegate is invalidated at once when
                                // attached; otherwise only its invalidated flag is set.
                                if (mNodes instanceof DelegatingNode) {
                                    child = ((NodeLink) (DelegatingNode) mNodes).delegate;
                                    if (child.isAttached) {
                                        Invalidation.invalidateNode(child);
                                    } else {
                                        child.invalidated = true;
                                    }
                                } else if ((mNodes.kindSet & 32768) != 0 && mNodes instanceof ParentNode) {
                                    child = ((ParentNode) mNodes).child;
                                    int i2 = 0;
                                    while (child != null) {
                                        if ((child.kindSet & 32768) != 0) {
                                            i2++;
                                            // The first match becomes the next node directly; from
                                            // the second match on, the node in hand and each
                                            // further match go into nodeList, which starts with 16
                                            // slots. With matches A and B, A is taken first, then
                                            // A and B are both added and mNodes becomes null.
                                            if (i2 == 1) {
                                                mNodes = child;
                                            } else {
                                                if (nodeList == null) {
                                                    nodeList = new NodeList(new NodeLink[16]);
                                                }
                                                if (mNodes != null) {
                                                    nodeList.add(mNodes);
                                                    mNodes = null;
                                                }
                                                nodeList.add(child);
                                            }
                                        }
                                        child = child.next;
                                    }
                                    if (i2 == 1) {
                                        // With exactly one match the loop continues with that
                                        // child and nodeList is left untouched.
                                        continue;
                                    }
                                }
                                // Otherwise the next pending node comes from takeNext, and the
                                // loop ends once it yields null.
                                mNodes = Collections2.takeNext(nodeList);
                            }
                        }
                        // The walk returns as soon as the current link's aggregateKindSet lacks
                        // the bit.
                        if ((current.aggregateKindSet & 32768) == 0) {
                            return Unit.INSTANCE;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 10:
                // This composable body has no content: the group is skipped when shouldExecute
                // declines, and nothing happens otherwise. Kinds 20, 11, 14 to 19 and 3 to 8 below
                // behave the same way.
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 20:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 11:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 14:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 15:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 21:
                ((LayoutNodeImpl) ((Node) p1)).remeasure((Measurement) p2);
                return Unit.INSTANCE;
            case 16:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 17:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 3:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 4:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 5:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 6:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 7:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 8:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 18:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 19:
                if (!((Composer) p1).shouldExecute(((Integer) p2).intValue() & 1, (((Integer) p2).intValue() & 0x3) != 2)) {
                    ((Composer) p1).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                // Every kind without a case ends here and returns Equality.isEqual for the two
                // arguments.
                return Equality.isEqual(p1, p2);
        }
    }
}
