/*
 * Handles two input callbacks, chosen by kind: with 0, key events for a popup menu; with any other
 * value, a search for a drag-and-drop target. source, target and extra hold the captured objects,
 * and their types differ by kind.
 */
package unnamed;

import android.view.KeyEvent;

public final class InputHandler implements Func1 {
    public final byte kind;
    public Object source;
    public Object target;
    public Object extra;

    public InputHandler(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object object) {
        switch (kind) {
            case 0: {
                KeyEvent event = ((KeyInput) object).event;
                MutableValue visibleState = (MutableValue) source;
                PopupState menu = (PopupState) target;
                // Once the menu is no longer showing, the visible flag is cleared and the event is
                // left unconsumed.
                if (!menu.isShowing()) {
                    visibleState.setValue(Boolean.FALSE);
                    return Boolean.FALSE;
                }
                // 476741369856L is key code 111 (Escape) shifted into the upper 32 bits
                if ((KeyEvents.eventType(event) == 2) && ResourceUtils.keysEqual((((long) event.getKeyCode()) << 32), 476741369856L)) {
                    ((MutableValue) this.extra).setValue(Boolean.FALSE);
                    // Only a type-2 event with the matching key clears extra, hides the menu and
                    // returns TRUE to consume the event.
                    menu.hide();
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            default: {
                DropTargetNode dragEvent = (DropTargetNode) object;
                // A node stops the traversal only if the owner's drag-and-drop manager lists it
                // and the position taken from extra lies inside its bounds. The node is then
                // stored in target.
                if (((DragDropManager) NodeUtils.requireOwner(((TreeNode) source)).getDragAndDropManager_2()).interestedNodes.contains((TreeNode) dragEvent) && NodeUtils.isInBounds((TreeNode) dragEvent, ComposeHelpers.positionOf(((WrappedValue) this.extra)))) {
                    ((ObjectHolder) target).element = dragEvent;
                    return TraverseAction.CancelTraversal;
                }
                return TraverseAction.ContinueTraversal;
            }
        }
    }
}
