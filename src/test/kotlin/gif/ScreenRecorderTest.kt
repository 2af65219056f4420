package gif

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.services.RecorderService
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.tool.DirectRecordScreenActivity
import g3.videov2.direct.activity.tool.DirectRecordShortcutScreenActivity
import gif.GifTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** C9 screen recorder: the four setting dialogs decide how RecorderService records. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp-xxhdpi")
class ScreenRecorderTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens a setting row's dialog, ticks the row labelled [label] and saves. */
    private fun choose(activity: Activity, row: Int, label: String) {
        activity.findViewById<View>(row).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.appsRecyclerView)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, i) }
        }.first { it.itemView.findViewById<TextView>(R.id.tvItemSetting).text.toString() == label }
        holder.itemView.performClick()
        dialog.findViewById<View>(R.id.btnSaveDialog).performClick()
        idle()
    }

    @Test
    fun recordsWithTheChosenSettingsAndHandsTheFileToTheHomeScreen() {
        val activity = Robolectric.buildActivity(DirectRecordScreenActivity::class.java).setup().get()
        choose(activity, R.id.viewResolution, "720P")
        choose(activity, R.id.viewFramesPerSecond, "60")
        choose(activity, R.id.viewBitRate, "15 Mbps")
        choose(activity, R.id.viewOrientation, "Landscape")
        assertEquals("720P", activity.findViewById<TextView>(R.id.tvContentResolution).text.toString())
        assertEquals("60", activity.findViewById<TextView>(R.id.tvContentFramesPerSecond).text.toString())
        assertEquals("15 Mbps", activity.findViewById<TextView>(R.id.tvContentBitRate).text.toString())
        assertEquals("Landscape", activity.findViewById<TextView>(R.id.tvContentOrientation).text.toString())

        // the system's screen-capture consent comes back to the recorder screen
        shadowOf(activity).callOnActivityResult(1003, Activity.RESULT_OK, Intent())
        val start = shadowOf(app).nextStartedService
        assertEquals(RecorderService::class.java.name, start.component!!.className)
        assertEquals(SplashActivity::class.java.name, start.getStringExtra("recorder_intent_home_app"))

        val service = Robolectric.buildService(RecorderService::class.java, start).create().startCommand(0, 1).get()
        val recorder = shadowOf(service.mediaRecorder!!)
        assertEquals(60, recorder.videoFrameRate)
        assertEquals(15728640, recorder.videoEncodingBitRate)
        assertEquals(720, recorder.videoHeight)
        assertTrue(recorder.videoWidth > 720)
        assertEquals(service.outputPath, recorder.outputPath)

        service.onStartCommand(Intent(app, RecorderService::class.java).setAction(RecorderService.ACTION_STOP), 0, 2)
        val home = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, home.component!!.className)
        assertEquals(service.outputPath, home.getStringExtra("SCREEN_RECORDING_CONST_KEY_PATH"))
    }

    @Test
    fun theAppShortcutAsksForTheCaptureAndStartsRecording() {
        val activity = Robolectric.buildActivity(DirectRecordShortcutScreenActivity::class.java).setup().get()
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1003, ask.requestCode)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        val start = shadowOf(app).nextStartedService
        assertEquals(RecorderService.ACTION_START, start.action)
        assertEquals(SplashActivity::class.java.name, start.getStringExtra("recorder_intent_home_app"))
        assertTrue(activity.isFinishing)
    }
}
