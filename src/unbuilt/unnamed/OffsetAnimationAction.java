/*
 * Runs the offset animation for the captured offset and flag when the composer decides to execute,
 * and otherwise skips to the group end.
 */
package unnamed;

public final class OffsetAnimationAction implements BinaryOperation {
    public long offset;
    public boolean animate;

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        long offset = this.offset;
        boolean animate = this.animate;
        ComposerCore composer = (ComposerCore) composerObject;
        int changed = (Integer) changedObject;
        // Bit 0 of changed is passed on, and the second argument is false only when the low two
        // bits equal 2; for example, 2 gives false and 3 gives true.
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            TextFieldCore.animateOffset(offset, animate, null, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
