/*
 * A single Function1 type whose kind byte chooses what invoke does with its argument. Kinds 0 to 3
 * read composition locals, 4 and 11 filter or test nodes, and several kinds return fixed
 * constants. Kind 12 notifies registered observers and 16 and 17 update modifier nodes. Kinds 14
 * and 18 to 28 forward to HookOptions, MiSoundHooks and MiuiHeadset. Boolean-producing kinds store
 * into result and are boxed on return, while every other kind returns directly.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewParent;

import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions;
import io.github.talnovo.mivolumeenhanced.hook.headset.MiuiHeadset;
import io.github.talnovo.mivolumeenhanced.hook.misound.MiSoundHooks;
import io.github.libxposed.api.XposedInterface;

import java.util.List;

/**
 * A {@link Function1} that dispatches on its tag to one of several callbacks.
 */
public final class HookDispatcher implements Function1 {
    /**
     * Set once at construction. Any value outside 0 to 28 runs the default branch.
     */
    public final byte kind;

    public HookDispatcher(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        boolean result;
        switch (kind) {
            case 0: {
                Semantics sc = (Semantics) arg;
                View view = ((ViewRef) LocalAccess.currentValueOf(sc, ViewLocals.LOCAL_VIEW)).view;
                // Walk up the view hierarchy until a view carries the tag
                while (view != null) {
                    Object tag = view.getTag(2131099753);
                    if (tag != null) {
                        return tag;
                    }
                    // A parent that is not a View ends the walk, and null is returned.
                    ViewParent parent = CommonUtils.parentOf(view);
                    if (parent instanceof View) {
                        view = (View) parent;
                        continue;
                    }
                    view = null;
                }
                return null;
            }
            case 1: {
                Semantics sc = (Semantics) arg;
                // Returns the first item of the LOCAL_ITEMS value, or null when it is empty.
                return (LocalItem) IterableOps.firstOrNull((Iterable) LocalAccess.currentValueOf(sc, Locals.LOCAL_ITEMS));
            }
            case 2: {
                Semantics sc = (Semantics) arg;
                return ((ComposeHost) LocalAccess.currentValueOf(sc, Locals.LOCAL_HOST)).getUriHandler();
            }
            case 3: {
                Semantics sc = (Semantics) arg;
                return ((ComposeHost) LocalAccess.currentValueOf(sc, Locals.LOCAL_HOST)).getSoundEffect();
            }
            case 4: {
                BaseNode node = (BaseNode) arg;
                // Passes the node through only when it is a MatchingNode, and returns null for any
                // other node.
                if (node instanceof MatchingNode) {
                    return (MatchingNode) node;
                }
                return null;
            }
            case 5:
                // Kinds 5, 11, 22, 24 and 28 store a boolean here, which the final return boxes.
                result = LocalAccess.check(arg);
                break;
            case 6:
                return Boolean.TRUE;
            case 7:
                return Unit.INSTANCE;
            case 8:
                return Boolean.FALSE;
            case 9:
                return Unit.INSTANCE;
            case 10:
                return Unit.INSTANCE;
            case 11:
                result = ((AttachableNode) arg).isAttached();
                break;
            case 12:
                // Calls each registered observer with arg, in list order, while holding
                // ObserverRegistry.LOCK.
                synchronized (ObserverRegistry.LOCK) {
                    List observers = ObserverRegistry.observers;
                    int size = observers.size();
                    for (int i = 0; i < size; i++) {
                        ((Function1) observers.get(i)).invoke(arg);
                    }
                }
                return Unit.INSTANCE;
            case 13:
                return Unit.INSTANCE;
            case 14:
                return HookOptions.load((Context) arg);
            case 15:
                return Unit.INSTANCE;
            case 16: {
                ModifierEntry entry = (ModifierEntry) arg;
                // Inactive entries and nodes that are already disposed are left untouched.
                if (entry.isActive()) {
                    TrackedNode node = entry.node;
                    if (!node.disposed) {
                        Function1 callback = entry.element.getCallback();
                        // There are three outcomes. If the element has a value, the node is only
                        // reset. With neither a value nor a callback, the node's fields are
                        // cleared and it is reset. With only a callback, the fields are cleared,
                        // the node is started, and then the callback is stored.
                        if (entry.element.getValue() != null) {
                            node.reset();
                        } else if (callback == null) {
                            node.current = null;
                            node.previous = null;
                            node.callback = null;
                            node.reset();
                        } else {
                            node.current = null;
                            node.previous = null;
                            node.start(entry, 9223372034707292159L, 0L);
                            node.callback = callback;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 17: {
                ModifierEntry entry = (ModifierEntry) arg;
                if (entry.isActive()) {
                    NodeUpdate update = entry.pendingUpdate;
                    if (update != null) {
                        // A pending update is applied only while the entry is active.
                        entry.node.apply(update);
                    }
                }
                return Unit.INSTANCE;
            }
            case 18:
                return MiSoundHooks.loadFromContext((Context) arg);
            case 19:
                return MiSoundHooks.interceptCall((XposedInterface.Chain) arg);
            case 20:
                return MiSoundHooks.interceptGet((XposedInterface.Chain) arg);
            case 21:
                return MiSoundHooks.interceptSet((XposedInterface.Chain) arg);
            case 22:
                result = MiSoundHooks.matchesTargetClass((Class) arg);
                break;
            case 23:
                return MiSoundHooks.fromMember((MemberMatch) arg);
            case 24:
                result = MiSoundHooks.matchesHelperClass((Class) arg);
                break;
            case 25:
                return MiSoundHooks.interceptReturn((XposedInterface.Chain) arg);
            case 26:
                return MiuiHeadset.readInfo((Parcel) arg);
            case 27:
                return MiuiHeadset.readStatus((Parcel) arg);
            case 28:
                result = MiuiHeadset.readEnabled((Parcel) arg);
                break;
            default:
                // The default kind applies PropertyDefaults to the receiver.
                PropertyDefaults.apply((PropertyReceiver) arg);
                return Unit.INSTANCE;
        }
        return result;
    }
}
