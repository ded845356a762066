/*
 * Shared key constants, each a DispatchObject built once when the class loads.
 */
package unnamed;

public final class ViewKeys {
    public static final DispatchObject TAG_KEY = new DispatchObject((byte) 16);
    public static final DispatchObject ID_KEY = new DispatchObject((byte) 17);
}
