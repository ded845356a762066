package unnamed

import android.content.Context
import io.github.talnovo.mivolumeenhanced.R

/** What restarting the scope processes came to. */
sealed interface RestartResult {
    /** `su` is missing, refused, or `id` did not answer uid=0. */
    object NoRoot : RestartResult

    class Done(val killed: List<String>, val failed: List<String>) : RestartResult
}

/** Runs [command] through the root shell; its exit code and output, or -1 when `su` can't run. */
fun su(command: String): Pair<Int, String> = try {
    val process = ProcessBuilder("su", "-c", command).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    process.waitFor() to output
} catch (e: Exception) {
    -1 to ""
}

/**
 * Sends SIGTERM to every process of each scope package (its name equals the package or starts
 * with `package:`), one `kill -15` per package; a package with no process counts as failed.
 * Blocks: run it off the main thread.
 */
fun restartScope(): RestartResult {
    val id = su("id")
    if (id.first != 0 || !id.second.contains("uid=0")) return RestartResult.NoRoot
    // "  812 a.b:remote" -> (812, "a.b:remote"); lines whose first column is no number (the header) drop out
    val processes = su("ps -A -o PID,NAME").second.lines().mapNotNull { line ->
        val columns = line.trim().split(Regex("\\s+"))
        columns.getOrNull(0)?.toIntOrNull()?.let { it to columns.getOrElse(1) { "" } }
    }
    val killed = ArrayList<String>()
    val failed = ArrayList<String>()
    for (target in HookScope.PACKAGES) {
        val pids = processes.filter { it.second == target || it.second.startsWith("$target:") }.map { it.first }
        if (pids.isNotEmpty() && su("kill -15 " + pids.joinToString(" ")).first == 0) killed.add(target) else failed.add(target)
    }
    return RestartResult.Done(killed, failed)
}

/** The snackbar text for [result]: root required, or the restarted and failed packages on two lines. */
fun restartMessage(context: Context, result: RestartResult): String {
    if (result !is RestartResult.Done) return context.getString(R.string.restart_no_root)
    fun names(packages: List<String>) = packages.joinToString { context.getString(resourceForPackage(it)) }
    return listOfNotNull(
        if (result.killed.isNotEmpty()) context.getString(R.string.restart_done, names(result.killed)) else null,
        if (result.failed.isNotEmpty()) context.getString(R.string.restart_failed, names(result.failed)) else null,
    ).joinToString("\n")
}
