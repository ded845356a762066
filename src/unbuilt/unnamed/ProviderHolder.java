/*
 * Static holder for a local key defaulting to a kind-22 MappingDispatcher, plus one shared
 * ProviderDefaults.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public abstract class ProviderHolder {
    public static final Key defaultProvider = Lists.staticLocalOf(new MappingDispatcher((byte) 22));
    public static final ProviderDefaults sharedInstance;

    static {
        ProviderDefaults instance = new ProviderDefaults();
        // The fence orders the constructor's writes before the instance is published in the static
        // field.
        VarHandle.storeStoreFence();
        sharedInstance = instance;
    }
}
