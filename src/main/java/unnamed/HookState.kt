package unnamed

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import kotlin.random.Random

/**
 * The app's view of the scope processes: one [ReportEntry] per package, fed by
 * HookStatusReceiver and reset by [ping].
 */
object HookState {
    /** How long a ping waits for its PONGs before the silent processes read not loaded. */
    const val PING_TIMEOUT_MS = 1500L

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val states = MutableStateFlow<Map<String, ReportEntry>>(emptyMap())

    /** The nonce of the latest ping; a PONG carrying another one is stale. */
    @JvmField
    @Volatile
    var currentNonce = 0L

    /** Parses the JSON that the module's Diagnostics.report makes; null when it does not parse. */
    @JvmStatic
    fun parseReport(json: String): ScopeReport? = runCatching {
        val root = JSONObject(json)
        val items = root.getJSONArray("items")
        ScopeReport(root.getString("version"), root.getInt("pid"), List(items.length()) {
            val item = items.getJSONObject(it)
            ScopeReport.Item(item.getString("id"), item.getString("state"), item.getString("detail"), item.getInt("count"))
        })
    }.getOrNull()

    /** Asks every scope process for a PONG; those still silent after the timeout read not loaded. */
    @JvmStatic
    fun ping(context: Context) {
        val nonce = generateSequence { Random.nextLong() }.first { it != 0L }
        currentNonce = nonce
        val saved = context.getSharedPreferences("scope_reports", Context.MODE_PRIVATE)
        states.value = HookScope.PACKAGES.associateWith { pkg ->
            ReportEntry(null, states.value[pkg]?.report ?: saved.getString(pkg, null)?.let(::parseReport))
        }
        for (pkg in HookScope.PACKAGES) {
            try {
                context.sendBroadcast(Intent("io.github.talnovo.mivolumeenhanced.action.PING")
                    .setPackage(pkg).addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("nonce", nonce))
            } catch (ignored: RuntimeException) {
            }
        }
        handler.postDelayed(MapUpdateTask().apply { version = nonce }, PING_TIMEOUT_MS)
    }
}
