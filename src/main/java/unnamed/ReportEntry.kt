package unnamed

/** A scope process as the app sees it: loaded (true), not loaded (false) or checking (null). */
data class ReportEntry(@JvmField val alive: Boolean?, @JvmField val report: ScopeReport?)

/** What a hooked process reported last: module version, pid and its diagnostic items. */
data class ScopeReport(val version: String, val pid: Int, val items: List<Item>) {
    data class Item(val id: String, val state: String, val detail: String, val count: Int)
}
