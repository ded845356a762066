/*
 * Draws a text field from values held in public fields that are set after construction. The byte
 * kind picks the call: 0 uses draw with content cast to Alignment, and any other value uses
 * drawOutlined with content cast to Arrangement. p1 is the Composer, p2 is ignored, and invoke
 * always returns Unit.INSTANCE.
 */
package unnamed;

public final class ConfigurableLambda implements BinaryOperation {
    public ModifierState state;
    public String label;
    public boolean enabled;
    public String hint;
    public int flags;
    public Owner content;
    public final byte kind;

    public ConfigurableLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                // Both branches set bit 0 of flags before Dimens.updateFlags, and content must fit
                // that branch's cast or a ClassCastException is thrown.
                TextFieldCore.draw(
                        this.state, this.label, this.enabled, (Alignment) this.content, this.hint, (Composer) p1, Dimens.updateFlags(this.flags | 1)
                );
                break;
            default:
                TextFieldCore.drawOutlined(
                        this.state, this.label, this.enabled, (Arrangement) this.content, this.hint, (Composer) p1, Dimens.updateFlags(this.flags | 1)
                );
                break;
        }
        return Unit.INSTANCE;
    }
}
