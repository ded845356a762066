package io.github.talnovo.mivolumeenhanced

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.Shadows.shadowOf

const val ACTION = "io.github.talnovo.mivolumeenhanced.action."

/** Delivers a broadcast to the receiver the manifest declares for it, as the system would. */
fun deliver(context: Context, intent: Intent) {
    for (info in context.packageManager.queryBroadcastReceivers(intent, 0)) {
        (Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver)
            .onReceive(context, intent)
    }
}

fun report(version: String, state: String = "OK") =
    """{"process":"p","version":"$version","pid":42,"time":1,"items":[{"id":"scope","state":"$state","detail":"d","count":2}]}"""

/** Runs the main looper until [done] holds, for work that other threads post to it. */
fun awaitMain(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
