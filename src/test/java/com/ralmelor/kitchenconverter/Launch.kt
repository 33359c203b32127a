package com.ralmelor.kitchenconverter

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ImageView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command, `mvn test -Dtest=Launch` (see README). Robolectric is the app's Android host, so
 * this does the launcher's part and no more, prints what each screen shows and saves it as
 * target/<activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class Launch {
    /**
     * Empty rule: ActivityScenario starts the activities, and the rule reads whichever Compose
     * screen is current.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() = launchApp { activity ->
        println("Screen: ${activity.javaClass.simpleName}")
        if (activity is MainActivity) {
            // Let the composition settle before its text nodes are read.
            compose.waitForIdle()
            val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            println("  shows: " + texts.joinToString(" | ") { it.config[SemanticsProperties.Text].joinToString() })
        }
        // On screens without this view the lookup gives null and nothing is printed.
        activity.findViewById<ImageView>(R.id.splashImage)?.let { println("  splash image: ${it.drawable}") }
        val view = activity.window.decorView
        // createBitmap throws unless the decor view has a nonzero width and height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved: $file")
    }
}

/**
 * Does what the launcher does: starts the MAIN/LAUNCHER activity that the manifest names, lets it run
 * its delays, then starts each activity that it asked for with the intent that it gave. [show] gets
 * each screen once it is up.
 */
internal fun launchApp(show: (Activity) -> Unit) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
    while (intent != null) {
        lateinit var activity: Activity
        // onActivity runs before launch returns, so activity is set when show is called.
        ActivityScenario.launch<Activity>(intent).onActivity { activity = it }
        show(activity)
        // Runs posted and delayed tasks, such as a splash delay, so the next startActivity call
        // happens.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        // Null once no further activity was started, which ends the loop.
        intent = shadowOf(app).nextStartedActivity
    }
}
