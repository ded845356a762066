/*
 * Creates a ThresholdNode that carries this element's config and enabled flag, and on update
 * copies both onto an existing node; equality and hash cover the same two fields.
 */
package unnamed;

public final class ThresholdNodeElement extends BaseFactory {
    public ThresholdConfig config;
    public boolean enabled;

    @Override
    public final NodeLink createDefault() {
        ThresholdNode node = new ThresholdNode();
        node.config = config;
        node.enabled = enabled;
        return node;
    }

    @Override
    public final void update(NodeLink node) {
        // The cast expects a node created by createDefault; any other node type throws
        // ClassCastException.
        ThresholdNode target = (ThresholdNode) node;
        target.config = config;
        target.enabled = enabled;
    }

    @Override
    public final int hashCode() {
        // For example, a config hash of 1 with enabled true gives (31 + 1237) * 31 + 1231 = 40539.
        return Boolean.hashCode(this.enabled) + (this.config.hashCode() * 31 + 1237) * 31;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ThresholdNodeElement)) {
            return false;
        }
        ThresholdNodeElement that = (ThresholdNodeElement) other;
        return ObjectChecks.areEqual(config, that.config) && enabled == that.enabled;
    }
}
