/*
 * Launches the app from the manifest's launcher intent. It builds each activity named and follows
 * every activity started during setup until one starts no other. After three seconds of letting
 * server replies land, it draws the last activity's decor view into target/start.png and prints
 * each step. Its only assertion is that a launcher exists; the printed names and the picture are
 * its output.
 */
package run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import g3.localserver.LocalServer
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: the manifest's Application, then its launcher, followed to the screen it shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        LocalServer.start() // the app's servers: the stand-in in stubs/
        val app = RuntimeEnvironment.getApplication()
        println("Application: " + app.javaClass.name)
        // A var, because the loop replaces it with each activity the previous one started.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("the manifest names a launcher", intent)
        var activity: Activity? = null
        // Ends when an activity's setup starts nothing; nextStartedActivity removes the intent it
        // returns from the queue.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().visible().get()
            // Runs what setup posted to the main thread, so any activity it starts is queued
            // before nextStartedActivity is read.
            shadowOf(Looper.getMainLooper()).idle()
            println("Started: " + type.name)
            intent = shadowOf(activity).nextStartedActivity
        }
        // the screen's requests to the servers answer on background threads: let them land (the clock stands still)
        val settled = System.currentTimeMillis() + 3000
        // Polls every 50 ms for 3000 ms of wall time, running on the main thread whatever the
        // background replies posted.
        while (System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val view = activity!!.window.decorView
        // maxOf(..., 1) keeps the size at least 1 by 1, since createBitmap rejects a zero width or
        // height, as in a view that was never laid out.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Relative to the working directory of the test run.
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing: " + activity.javaClass.name + " (screen: " + png.absolutePath + ")")
    }
}
