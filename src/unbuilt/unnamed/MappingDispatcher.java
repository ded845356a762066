/*
 * Maps a byte id, fixed at construction, to one stateless function body, and invoke switches on it
 * for each call. Each case casts the argument to the type it expects, so a wrong type throws
 * ClassCastException there. Most cases return at once, but cases 1 and 3 break out to a shared
 * boxing step at the end. The LocalScope cases read the Android Context local to return its
 * Configuration, its Resources or a style object. Other cases hand the argument to hook reducers
 * and interceptors, set semantics markers on a PropertyReceiver, or check node state.
 */
package unnamed;

import android.content.Context;

import io.github.talnovo.mivolumeenhanced.hook.bluetooth.BluetoothHooks;
import io.github.talnovo.mivolumeenhanced.hook.systemui.AppVolumeEntry;
import io.github.libxposed.api.XposedInterface;

/**
 * Stateless functions chosen by id. Several cases only cast or null-check the argument and return
 * Unit.
 */
public final class MappingDispatcher implements Function1 {
    /**
     * Any id without its own case, including a negative byte, runs the default case.
     */
    public final byte $id;

    public MappingDispatcher(byte step) {
        this.$id = step;
    }

    @Override
    public final Object invoke(Object obj) {
        // Always false, and it is read only by case 0's ternary.
        boolean defaultValue = false;
        // Unit.INSTANCE, which the marker, check and cast-only cases return; cases 1 and 3
        // overwrite it with their boxed float.
        Object result = Unit.INSTANCE;
        // Holds the boolean for cases 6, 10 and default, which is autoboxed when returned.
        boolean flag;
        float value;
        switch ($id) {
            case 0:
                {
                    ModeInfo info = (ModeInfo) obj;
                    // Returns true unless info is non-null with mode 2, so null info gives true.
                    return !(info != null && info.mode == 2 ? true : defaultValue);
                }
            case 1:
                // Halves the input, e.g. 3.0 gives 1.5.
                value = (Float) obj / 2.0F;
                break;
            case 2:
                {
                    ModeInfo info = (ModeInfo) obj;
                    // Always true; a null argument passes the cast, while a non-ModeInfo throws.
                    return Boolean.TRUE;
                }
            case 3:
                {
                    ((Integer) obj).getClass();
                    // Any non-null Integer maps to NaN, and null throws at getClass.
                    value = Float.NaN;
                    break;
                }
            case 4:
                return Boolean.TRUE;
            case 5:
                {
                    MatchableNode node = (MatchableNode) obj;
                    return Boolean.TRUE;
                }
            case 6:
                // Cases 6 and 10 give the same answer, whatever ItemChecks.isEligible returns for
                // the item.
                flag = ItemChecks.isEligible((KeyedItem) obj);
                return flag;
            case 7:
                // Returns the argument itself, so this case only enforces the ValueSpec type.
                return (ValueSpec) obj;
            case 8:
                {
                    LocalScope scope = (LocalScope) obj;
                    LocalKey contextKey = AndroidLocals.localContext;
                    scope.getClass();
                    // Reads the Context local from the scope and returns that context's current
                    // Configuration.
                    return ((Context) LocalReads.read(scope, contextKey)).getResources().getConfiguration();
                }
            case 9:
                {
                    LocalScope scope = (LocalScope) obj;
                    LocalKey configurationKey = AndroidLocals.localConfiguration;
                    scope.getClass();
                    // The configuration read's result is discarded, and only the Context's
                    // Resources are returned.
                    LocalReads.read(scope, configurationKey);
                    return ((Context) LocalReads.read(scope, AndroidLocals.localContext)).getResources();
                }
            case 10:
                flag = ItemChecks.isEligible((KeyedItem) obj);
                return flag;
            case 11:
                {
                    PropertyReceiver receiver = (PropertyReceiver) obj;
                    PropertyRef[] properties = SemanticsSetters.properties;
                    // Sets primaryMarker to Unit, so the marker's presence is what is recorded and
                    // the value carries nothing.
                    receiver.set(SemanticsKeys.primaryMarker, result);
                    return result;
                }
            case 12:
            case 27:
                {
                    ((Long) obj).getClass();
                    return result;
                }
            case 13:
            case 20:
            case 21:
                {
                    PlaceScope scope = (PlaceScope) obj;
                    return result;
                }
            case 14:
                // Cases 14 and 16 run the same setter and return Unit.
                SemanticsSetters.applyMarker((PropertyReceiver) obj);
                return result;
            case 15:
            case 23:
                {
                    PropertyReceiver receiver = (PropertyReceiver) obj;
                    return result;
                }
            case 16:
                SemanticsSetters.applyMarker((PropertyReceiver) obj);
                return result;
            case 17:
                // Returns whatever AppVolumeEntry.reduceState builds from the state.
                return AppVolumeEntry.reduceState((UiState) obj);
            case 18:
                // Cases 18 and 19 each pass the hook chain to a different BluetoothHooks
                // interceptor and return its result.
                return BluetoothHooks.interceptPrimary((XposedInterface.Chain) obj);
            case 19:
                return BluetoothHooks.interceptSecondary((XposedInterface.Chain) obj);
            case 22:
                {
                    LocalScope scope = (LocalScope) obj;
                    LocalKey contextKey = AndroidLocals.localContext;
                    scope.getClass();
                    Object style;
                    // TV devices get their own style
                    if (!((Context) LocalReads.read(scope, contextKey)).getPackageManager().hasSystemFeature("android.software.leanback")) {
                        // Null-checks the companion before the standard style is chosen, which
                        // happens when the leanback feature is absent.
                        StyleDefaults.companion.getClass();
                        style = StandardStyle.INSTANCE;
                    } else {
                        style = LeanbackStyle.INSTANCE;
                    }
                    return style;
                }
            case 24:
                {
                    TraversalNode node = (TraversalNode) obj;
                    node.getClass();
                    ConfigNode config = (ConfigNode) node;
                    // Deactivates the config node and invalidates it. Returning false matches case
                    // 9 of ActionDispatcher, which activates instead.
                    config.active = false;
                    NodeInvalidation.invalidate(config);
                    return Boolean.FALSE;
                }
            case 25:
                // Writes index 0 through SemanticsSetters.applyIndex and returns Unit.
                SemanticsSetters.applyIndex((PropertyReceiver) obj, 0);
                return result;
            case 26:
                {
                    PropertyReceiver receiver = (PropertyReceiver) obj;
                    // Null-checks the receiver first, then sets secondaryMarker to Unit in the
                    // same way case 11 sets primaryMarker.
                    receiver.getClass();
                    PropertyRef[] properties = SemanticsSetters.properties;
                    receiver.set(SemanticsKeys.secondaryMarker, result);
                    return result;
                }
            case 28:
                {
                    TreeNode node = (TreeNode) obj;
                    LayoutTreeNode layoutNode;
                    // Any other TreeNode type leaves layoutNode null, so the deactivated check
                    // below lets it through.
                    if (node instanceof LayoutTreeNode) {
                        layoutNode = (LayoutTreeNode) node;
                    } else {
                        layoutNode = null;
                    }
                    // Only a deactivated LayoutTreeNode raises an error, and every other node
                    // passes.
                    if (layoutNode != null && layoutNode.deactivated) {
                        StateErrors.raise("Apply is called on deactivated node " + node);
                        return result;
                    }
                    return result;
                }
            default:
                // True for any element that is not a CompositeElement.
                flag = !((ChainElement) obj instanceof CompositeElement);
                return flag;
        }
        // Only cases 1 and 3 reach here, and each returns its float boxed.
        result = value;
        return result;
    }
}
