package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class MapUpdateTask implements Runnable {
    public long version;

    // Only the latest scheduled task replaces unset flags with false
    @Override
    public final void run() {
        // A task whose version is stale does nothing, because a newer task has been scheduled
        // since.
        if (version == HookState.currentNonce) {
            MutableStateFlow state = HookState.states;
            Map current = (Map) state.getValue();
            // The copy keeps the current map's iteration order and never mutates the map held by
            // the state.
            Map updated = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) current.entrySet()) {
                Object key = entry.getKey();
                ReportEntry value = (ReportEntry) entry.getValue();
                if (value.alive == null) {
                    Boolean unset = Boolean.FALSE;
                    // A new ReportEntry is built with the report kept, so the old entry is left
                    // unchanged.
                    value = new ReportEntry(unset, value.report);
                }
                updated.put(key, value);
            }
            state.setValue(updated);
        }
    }
}
