/*
 * Restores and saves state through a registry whose first value serves as a lock, whose second
 * value maps keys to registered entries, and whose third value holds pending Bundles. restoreState
 * marks the controller attached, copies each nested Bundle from the incoming state into the
 * pending map, and then gives each registered entry the pending Bundle under its key. saveState
 * delegates to the registry.
 */
package unnamed;

import android.os.Bundle;

import java.util.Iterator;

public final class SavedStateController implements StateSaver, StateRestorer {
    public ModuleConfigLoader registry;
    public Function1 listener;
    public boolean attached;
    public boolean restored;

    @Override
    public final void restoreState(Bundle state) {
        // Set first, so the attached check on this controller passes from here on, even when state
        // is null.
        attached = true;
        ModuleConfigLoader savedStateRegistry = this.registry;
        // All registry work runs while holding the registry's first value as a lock.
        synchronized ((DispatchObject) savedStateRegistry.first) {
            if (state != null) {
                Iterator it = Helpers.asMap(state).keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    key.getClass();
                    Bundle savedState = state.getBundle(key);
                    // Keys with no Bundle value are skipped; each Bundle found is stored in the
                    // pending map under its key.
                    if (savedState != null) {
                        ((HashSlotMap) savedStateRegistry.third).put(key, savedState);
                    }
                }
            }
            HashSlotMap entries = (HashSlotMap) savedStateRegistry.second;
            Object[] keys = entries.keys;
            Object[] values = entries.values;
            long[] metadata = entries.metadata;
            // Metadata is scanned in groups of eight one-byte slots; with three metadata words,
            // groups 0 and 1 are scanned, and with fewer than two words nothing is scanned.
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long slots = metadata[group];
                    // Skips groups whose slots are all empty or deleted
                    if ((~slots << 7 & slots & -9187201950435737472L) != -9187201950435737472L) {
                        // Every group before the last has 8 slots; for the last group, group minus
                        // lastGroup is 0, its complement is -1, the unsigned shift gives 1, and
                        // only 7 slots are scanned.
                        int slotCount = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slotCount; slot++) {
                            // A slot is visited only when its low metadata byte is below 128; the
                            // shift below moves the next slot's byte into place.
                            if ((255L & slots) < 128L) {
                                int index = (group << 3) + slot;
                                Object keyValue = keys[index];
                                StateRestorer entry = (RestorableEntry) values[index];
                                String key = (String) keyValue;
                                // Removing the pending Bundle instead of reading it means each
                                // Bundle is handed to at most one entry.
                                entry.restoreState((Bundle) ((HashSlotMap) savedStateRegistry.third).remove(key));
                            }
                            slots >>= 8;
                        }
                        if (slotCount != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    group++;
                }
            }
        }
    }

    @Override
    public final Bundle saveState() {
        return registry.toBundle();
    }
}
