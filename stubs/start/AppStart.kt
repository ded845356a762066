package io.github.talnovo.mivolumeenhanced

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.HookState
import java.io.File
import java.time.Duration

/**
 * The README's "Start the settings app": runs MainActivity in Robolectric (a screen tall enough for
 * every section), lets the first ping time out (no hooked process answers here), prints what the
 * screen shows with the controls' states, and writes target/settings-app.png.
 * Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1200dp-xhdpi")
class AppStart {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HookState.PING_TIMEOUT_MS))
        compose.waitForIdle()
        println("=== The settings app shows:")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/settings-app.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Picture (${root.width}x${root.height}): $png")
    }

    private fun print(node: SemanticsNode, depth: Int) {
        val config = node.config
        val texts = config.getOrElseNullable(SemanticsProperties.Text) { null }?.joinToString(" / ")
        val states = listOfNotNull(
            config.getOrElseNullable(SemanticsProperties.Role) { null }?.toString(),
            config.getOrElseNullable(SemanticsProperties.ToggleableState) { null }?.let { if (it.name == "On") "on" else "off" },
            config.getOrElseNullable(SemanticsProperties.Selected) { null }?.let { if (it) "selected" else "not selected" },
        )
        var next = depth
        if (texts != null || states.isNotEmpty()) {
            println("  ".repeat(depth) + (if (states.isEmpty()) "" else states.joinToString(", ", "[", "] ")) + (texts ?: ""))
            next++
        }
        node.children.sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.height })).forEach { print(it, next) }
    }
}
