/*
 * Records liveness and scope reports sent by hooked processes. Only HOOK_ALIVE or PONG broadcasts
 * whose process extra names a package in HookScope.PACKAGES are handled. A report string that
 * parses is saved in the scope_reports preferences, keyed by process. Each accepted broadcast then
 * publishes a new map in the shared HookState.states flow with that process's entry replaced, so
 * collectors see a fresh value.
 */
package io.github.talnovo.mivolumeenhanced;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlinx.coroutines.flow.MutableStateFlow;

import unnamed.ScopeReport;
import unnamed.ReportEntry;
import unnamed.HookState;
import unnamed.HookScope;

public final class HookStatusReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      Objects.requireNonNull(context);
      Objects.requireNonNull(intent);
      String action = intent.getAction();
      if (!"io.github.talnovo.mivolumeenhanced.action.HOOK_ALIVE".equals(action)
            && !"io.github.talnovo.mivolumeenhanced.action.PONG".equals(action)) {
         return;
      }

      String process = intent.getStringExtra("process");
      if (process == null || !HookScope.PACKAGES.contains(process)) {
         return;
      }

      String reportJson = intent.getStringExtra("report");
      ScopeReport report = reportJson != null ? HookState.parseReport(reportJson) : null;
      if (reportJson != null && report != null) {
         context.getSharedPreferences("scope_reports", Context.MODE_PRIVATE).edit().putString(process, reportJson).apply();
      }

      // A missing nonce or the current one marks the process as alive; a stale one keeps the previous state.
      long nonce = intent.getLongExtra("nonce", 0L);
      MutableStateFlow<Map<String, ReportEntry>> states = HookState.states;
      ReportEntry previous = states.getValue().get(process);
      // If HookState.currentNonce is 42, a nonce of 42 or a missing one gives TRUE, while 7 keeps
      // previous.alive, or null if the process had no entry yet.
      Boolean alive = nonce != 0L && nonce != HookState.currentNonce
            ? previous != null ? previous.alive : null
            : Boolean.TRUE;
      Map<String, ReportEntry> current = states.getValue();
      // An absent or unparsable report keeps the earlier report instead of clearing it.
      ReportEntry entry = new ReportEntry(alive, report == null ? previous != null ? previous.report : null : report);
      Map<String, ReportEntry> updated;
      // A new map is built every time instead of mutating the current one. An empty map becomes an
      // immutable singleton, and later updates copy into a LinkedHashMap that keeps insertion
      // order.
      if (current.isEmpty()) {
         updated = Collections.singletonMap(process, entry);
      } else {
         Map<String, ReportEntry> copy = new LinkedHashMap<>(current);
         copy.put(process, entry);
         updated = copy;
      }
      states.setValue(updated);
   }
}
