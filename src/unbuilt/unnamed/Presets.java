/*
 * Holds a shared default PresetSpec built with 0, plus a factory that returns a new PresetSpec
 * built with 6 on every call.
 */
package unnamed;

public abstract class Presets {
    public static final PresetSpec defaultSpec = new PresetSpec(0);
    
    public static final PresetSpec createSpec() {
        return new PresetSpec(6);
    }
}
