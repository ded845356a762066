/*
 * Base Factory whose default link is a new DefaultNode on every call.
 */
package unnamed;

public abstract class BaseFactory implements Factory {
    public void setUp(NodeLink link) {
        BaseNode node = (BaseNode) link;
    }

    public NodeLink createDefault() {
        return new DefaultNode();
    }
}
