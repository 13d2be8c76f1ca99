/*
 * Starts MainActivity under Robolectric as a launcher tap would, optionally adding the
 * record-reading meter extra from the meter system property. It then lets the main looper run for
 * three seconds, prints the text of every Compose root's semantics tree, and saves a PNG of the
 * window under target. composeRoots finds the roots by walking the view tree down from the decor
 * view, and printTexts walks each root's unmerged semantics nodes depth first. The activity is
 * paused, stopped and destroyed at the end.
 */
package com.ixdevan.eaonye

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (the host's part): mvn -q test -Dtest=RunApp -Dmaven.test.redirectTestOutputToFile=false
 * [-Dmeter=METER_ID]. Starts MainActivity as Android would, prints the screen's texts and saves
 * its picture to target/run-app.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test fun run() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("meter")?.let { intent.putExtra(MainActivity.EXTRA_RECORD_READING_METER_ID, it) }
        // setup drives the activity through create, start, post-create, resume and visible.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // idleFor advances the main looper's clock by three seconds and runs the tasks posted
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val decor = controller.get().window.decorView
        composeRoots(decor).forEach { printTexts(it.semanticsOwner.unmergedRootSemanticsNode, 0) }
        // The native graphics mode on the class lets draw produce real pixels; the bitmap has the
        // decor view's laid-out size.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/run-app.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("RunApp: picture of the window -> ${out.absolutePath}")
        controller.pause().stop().destroy()
    }

    /**
     * A view that is a ViewRootForTest is a root; other view groups are searched child by child,
     * and a plain view adds nothing.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> =
        if (view is ViewRootForTest) listOf(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } }.orEmpty()

    private fun printTexts(node: SemanticsNode, depth: Int) {
        // Collects displayed text, non-empty editable text and content descriptions; a node with
        // none of these prints nothing, but its children still print, two spaces deeper per level.
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it?.ifEmpty { null }) } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        if (texts.isNotEmpty()) println("  ".repeat(depth) + texts.joinToString(" | "))
        node.children.forEach { printTexts(it, depth + 1) }
    }
}
