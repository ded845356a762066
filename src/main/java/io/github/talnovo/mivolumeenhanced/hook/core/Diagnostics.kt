/*
 * Keeps a process-wide, insertion-ordered table of status entries keyed by id, each holding a
 * state, a detail text and a counter, and renders it as JSON on request. Hooks report progress
 * through hit, ok, waiting, missing and failed. HookLog routes warnings and errors through
 * problem, which lists at most 24 new problem ids and folds the rest into one "more_problems"
 * entry. Every table access locks on the object itself, while version is filled once from package
 * info and only read by report.
 */
package io.github.talnovo.mivolumeenhanced.hook.core

import android.content.Context
import android.os.Process
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object Diagnostics {
    enum class State { OK, WAITING, MISSING, WARNING, FAILED }

    /**
     * State and detail are overwritten by later reports, while count is raised only by hit and
     * problem, never by record.
     */
    private class Item(var state: State, var detail: String) {
        var count: Int = 0
    }

    /**
     * Insertion order is kept, so report lists entries in the order their ids first appeared.
     */
    private val items = linkedMapOf<String, Item>()
    /**
     * Counts ids added by problem, capped at 24; dropped counts new ids refused after that cap.
     */
    private var problems = 0
    private var dropped = 0

    @Volatile
    private var version = ""

    /**
     * Creates an OK entry when the id is new, and never changes an existing state. A null detail
     * keeps the previous text.
     */
    fun hit(id: String, detail: String? = null) = synchronized(this) {
        val item = items.getOrPut(id) { Item(State.OK, detail.orEmpty()) }
        item.count += 1
        if (detail != null) item.detail = detail
    }

    fun ok(id: String, detail: String) = record(id, State.OK, detail)

    fun waiting(id: String, detail: String) = record(id, State.WAITING, detail)

    fun missing(id: String, detail: String) = record(id, State.MISSING, detail)

    /**
     * The check runs before record turns the state to FAILED, so only the first failure for an id
     * reaches LSPosed. Detail becomes, for example, "IllegalStateException: boom", or just
     * "IllegalStateException" when the message is null.
     */
    fun failed(id: String, error: Throwable) {
        val firstReport = synchronized(this) {
            items[id]?.state != State.FAILED
        }
        val detail = "${error.javaClass.simpleName}${error.message?.let { ": $it" }.orEmpty()}"
        record(id, State.FAILED, detail)
        if (firstReport) HookLog.toLsposed(Log.ERROR, id, error)
    }

    /** Returns true when the problem was not listed before and should be logged. */
    fun problem(level: State, id: String, error: Throwable?) = synchronized(this) {
        val detail = error?.let { "${it.javaClass.simpleName}${it.message?.let { m -> ": $m" }.orEmpty()}" }.orEmpty()
        val existing = items[id]
        // Any existing entry, including one made by hit or record, only has its state raised,
        // following the enum order. WARNING then FAILED ends as FAILED, but FAILED then WARNING
        // stays FAILED. Returning false stops a second log line.
        if (existing != null) {
            existing.count += 1
            if (level > existing.state) existing.state = level
            if (detail.isNotEmpty()) existing.detail = detail
            return@synchronized false
        }
        // Once 24 problems are listed, a 26th distinct id leaves dropped at 2 with detail "2 more
        // not listed…". It still returns true, so that problem is logged.
        if (problems >= 24) {
            dropped += 1
            items.getOrPut("more_problems") { Item(State.WARNING, "") }.apply {
                count = dropped
                this.detail = "$dropped more not listed, see the LSPosed log"
            }
        } else {
            problems += 1
            items[id] = Item(level, detail).apply { count = 1 }
        }
        true
    }

    fun attachVersion(context: Context) {
        // Set only once; if the lookup fails, version stays empty and a later call retries.
        if (version.isNotEmpty()) return
        version = runCatching {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo("io.github.talnovo.mivolumeenhanced", 0).versionName
        }.getOrNull().orEmpty()
    }

    @Synchronized
    fun report(process: String): String {
        val root = JSONObject()
        root.put("process", process)
        root.put("version", version)
        root.put("pid", Process.myPid())
        root.put("time", System.currentTimeMillis())
        val array = JSONArray()
        for ((id, item) in items) {
            val one = JSONObject()
            one.put("id", id)
            one.put("state", item.state.name)
            one.put("detail", item.detail)
            one.put("count", item.count)
            array.put(one)
        }
        root.put("items", array)
        return root.toString()
    }

    @Synchronized
    fun record(id: String, state: State, detail: String) {
        val item = items.getOrPut(id) { Item(state, detail) }
        item.state = state
        item.detail = detail
    }
}
