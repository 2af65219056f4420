package editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import g3.version2.popup.PopupExportResolution
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.popup.PopupInputText
import g3.videoeditor.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Inputs made in the test and the editor started as its callers start it. */
object EditorTestSupport {
    val folder: File by lazy {
        File(RuntimeEnvironment.getApplication().cacheDir, "editor-input").apply { mkdirs() }
    }

    /** A JPEG of one colour, with a white square in its top-left quarter. */
    fun makeJpg(name: String, width: Int, height: Int, color: Int): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(color)
        canvas.drawRect(0f, 0f, width / 4f, height / 4f, android.graphics.Paint().apply { this.color = Color.WHITE })
        val file = File(folder, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }

    /** A short mp3 tone made with ffmpeg. */
    fun makeMp3(name: String, seconds: Int): String {
        val file = File(folder, name)
        val rc = ProcessBuilder(
            "ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds",
            "-q:a", "5", file.absolutePath
        ).redirectErrorStream(true).start().waitFor()
        check(rc == 0 && file.length() > 0) { "ffmpeg could not make $name" }
        return file.absolutePath
    }

    /** Leaves the editor through its back popup and the archive popup's "save", as a user keeps a project. */
    fun saveThroughArchivePopup(activity: MainEditorActivity) {
        activity.onBackPressed()
        check(waitUntil(10_000) { activity.popupBackMainEditor?.isShowing == true }) { "the back popup did not show" }
        tap(activity.popupBackMainEditor!!.findViewById<android.widget.TextView>(R.id.btnNoPopupBackMainEditor))
        check(waitUntil(10_000) { activity.mPopupArchiveProject?.isShowing == true }) { "the archive popup did not show" }
        tap(activity.mPopupArchiveProject!!.findViewById<android.widget.TextView>(R.id.archiveBtnYes))
        check(waitUntil { activity.isFinishing }) { "the editor did not close after saving" }
    }

    /** Exports as a user does: the top Save button, a resolution in its popup, the popup's save; the saved path. */
    fun exportThroughSaveButton(activity: MainEditorActivity): String {
        tap(activity.findViewById(R.id.btnSave))
        check(waitUntil(10_000) { ShadowDialog.getLatestDialog() is PopupExportResolution }) { "the resolution popup did not show" }
        val popup = ShadowDialog.getLatestDialog()
        tap(popup.findViewById(R.id.btn480p))
        tap(popup.findViewById(R.id.btnSavePopupExportResolution))
        var path: String? = null
        check(waitUntil(180_000) {
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component?.className == DirectSaveDoneActivity::class.java.name) path = next.getStringExtra("KEY_PATH_VIDEO")
            path != null
        }) { "the save-done screen did not start" }
        return path!!
    }

    /** The Intent of MainEditorActivity.startActivityMainEditor. */
    fun editorIntent(listPathFile: ArrayList<String>, keyProject: String, module: String = "", cate: String = ""): Intent {
        val app = RuntimeEnvironment.getApplication()
        return Intent(app, MainEditorActivity::class.java)
            .putExtra("KEY_LIST_PATH_FILE", listPathFile)
            .putExtra("KEY_PROJECT", keyProject)
            .putExtra("KEY_TEMPLATE", "")
            .putExtra("KEY_MODULE", module)
            .putExtra("KEY_MODULE_CATE", cate)
    }

    fun start(intent: Intent): ActivityController<MainEditorActivity> {
        // a phone with OpenGL ES 2, as GPUImage (filter, adjust) requires
        val activityManager = RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager::class.java)
        shadowOf(activityManager).setDeviceConfigurationInfo(android.content.pm.ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        return Robolectric.buildActivity(MainEditorActivity::class.java, intent).setup()
    }

    /**
     * Adds a text through the Text button's input (the text lane empty) and waits until its lane item has
     * handed it the frames it spans.
     */
    fun addText(activity: MainEditorActivity): Boolean {
        tap(activity.findViewById(R.id.btnText))
        val input = ShadowDialog.getLatestDialog() as PopupInputText
        input.findViewById<EditText>(R.id.editText).setText("Hello")
        tap(input.findViewById(R.id.btnApplyInputText))
        val view = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        return waitUntil {
            view.controllerTextSticker.listItemSticker.singleOrNull()?.itemStickerData?.let { it.isInit && it.endIndexFrame > 0 } == true
        }
    }

    /** Runs the main looper (and lets the editor's background work go on) until the condition holds. */
    fun waitUntil(timeoutMs: Long = 60_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** The clips the editor has on its timeline. */
    fun clipCount(activity: MainEditorActivity): Int =
        activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.listItemPhoto?.size ?: 0

    fun tap(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Frame count, width, height and whether there is an audio stream, read with ffprobe. */
    fun probe(path: String): Triple<Int, Pair<Int, Int>, Boolean> {
        val video = ProcessBuilder(
            "ffprobe", "-v", "error", "-select_streams", "v:0", "-count_frames",
            "-show_entries", "stream=nb_read_frames,width,height", "-of", "csv=p=0", path
        ).redirectErrorStream(true).start().inputStream.bufferedReader().readText().trim()
        val audio = ProcessBuilder(
            "ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", path
        ).redirectErrorStream(true).start().inputStream.bufferedReader().readText().trim()
        val parts = video.split(",")
        return Triple(parts[2].toInt(), Pair(parts[0].toInt(), parts[1].toInt()), audio.isNotEmpty())
    }
}
