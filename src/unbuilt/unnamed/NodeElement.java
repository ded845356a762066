/*
 * Describes a modifier that creates a ParentDataNode, or updates an existing one, with its key and
 * behavior.
 */
package unnamed;

final class NodeElement extends ModifierElement {
    public NodeKey key;
    public Func2 behavior;
    public Object alignment;

    @Override
    public final UiNode createDefault() {
        ParentDataNode node = new ParentDataNode();
        node.key = this.key;
        node.behavior = this.behavior;
        return node;
    }

    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        // Equality compares key by identity and alignment by equals, and ignores behavior.
        // hashCode uses the same two fields, so equal elements hash alike.
        return object == null || this.getClass() != object.getClass() ? false : this.key == ((NodeElement)object).key && this.alignment.equals(((NodeElement)object).alignment);
    }

    // 1237 is the hash of Boolean.FALSE
    @Override
    public final int hashCode() {
        return this.alignment.hashCode() + (this.key.hashCode() * 31 + 1237) * 31;
    }

    @Override
    public final void update(UiNode uiNode) {
        // Copies key and behavior onto the existing node instead of creating a new one.
        ParentDataNode node = (ParentDataNode) uiNode;
        node.key = this.key;
        node.behavior = this.behavior;
    }

    public NodeElement() {}
}
