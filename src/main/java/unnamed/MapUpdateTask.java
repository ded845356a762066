package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class MapUpdateTask implements Runnable {
    public long version;

    // Only the latest scheduled task replaces unset flags with false
    @Override
    public final void run() {
        // A task whose version is stale does nothing, because a newer task has been scheduled
        // since.
        if (version == HookState.currentNonce) {
            MutableStateFlow<Map<String, ReportEntry>> state = HookState.states;
            Map<String, ReportEntry> current = state.getValue();
            // The copy keeps the current map's iteration order and never mutates the map held by
            // the state.
            Map<String, ReportEntry> updated = new LinkedHashMap<>();
            for (Map.Entry<String, ReportEntry> entry : current.entrySet()) {
                ReportEntry value = entry.getValue();
                if (value.alive == null) {
                    // A new ReportEntry is built with the report kept, so the old entry is left
                    // unchanged.
                    value = new ReportEntry(Boolean.FALSE, value.report);
                }
                updated.put(entry.getKey(), value);
            }
            state.setValue(updated);
        }
    }
}
