package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MapUpdateTask implements Runnable {
    public long version;

    // Only the latest scheduled task replaces unset flags with false
    @Override
    public final void run() {
        // A task whose version is stale does nothing, because a newer task has been scheduled
        // since.
        if (version == StateRegistry.version) {
            FlowState state = StateRegistry.state;
            Map current = (Map) state.getValue();
            // The copy keeps the current map's iteration order and never mutates the map held by
            // the state.
            Map updated = new LinkedHashMap<>(Helpers.mapCapacity(current.size()));
            for (Map.Entry entry : (Set<Map.Entry>) current.entrySet()) {
                Object key = entry.getKey();
                FlagEntry value = (FlagEntry) entry.getValue();
                if (value.flag == null) {
                    Boolean unset = Boolean.FALSE;
                    // A new FlagEntry is built with detail kept, so the old entry is left
                    // unchanged.
                    value = new FlagEntry(unset, value.detail);
                }
                updated.put(key, value);
            }
            state.updateState(null, updated);
        }
    }
}
