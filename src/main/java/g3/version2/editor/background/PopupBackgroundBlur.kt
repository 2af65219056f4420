/*
 * Drives a delayed blur-strength control for the current photo's background. Seekbar moves made by
 * the user, and the release of the thumb, go through setProgressChange. That method shows the
 * value and reschedules workRunnable on a main-thread handler, and the runnable then hands the
 * strength to the photo controller and redraws. show first resets the seekbar from the current
 * photo, and onApplyForAll copies the stored strength to every photo.
 */
package g3.version2.editor.background

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myenum.TypeBackground

import lib.mylibutils.OnCustomClickListener

class PopupBackgroundBlur(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    val tag = "PopupBackgroundColor"
    /**
     * Uses the main looper, so the delayed runnable runs on the UI thread that owns these views.
     */
    private var myHandler: Handler? = Handler(Looper.getMainLooper())
    var seekbarBlur: SeekBar? = null
    var tvSeekbarBlur: TextView? = null
    /**
     * Holds the last strength chosen; 0 means no strength has been applied since fillData last
     * reset it.
     */
    var backgroundBlur = 0

    /**
     * A seekbar value of 0 is sent as 1. For example, dragging to 0 applies strength 1 and leaves
     * backgroundBlur at 1, so a blur is always set once the delay ends.
     */
    var workRunnable: Runnable? = Runnable {
        if (backgroundBlur == 0) {
            backgroundBlur = 1
        }
        setBlur(backgroundBlur)
    }

    override fun onCreate() {
        seekbarBlur = layout?.findViewById(R.id.seekbarBlur)
        tvSeekbarBlur = layout?.findViewById(R.id.tvSeekbarBlur)
        seekbarBlur!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isUser: Boolean) {
                if (isUser) setProgressChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Releasing the thumb runs setProgressChange again with the final value, which
            // restarts the 500 ms wait.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.progress?.let { setProgressChange(it) }
            }
        })

    }

    private fun setProgressChange(progress: Int) {
        backgroundBlur = progress
        tvSeekbarBlur!!.text = backgroundBlur.toString()

        // Dropping the pending runnable first means a quick run of moves leads to a single apply,
        // using the last value.
        if (workRunnable != null) {
            myHandler!!.removeCallbacks(workRunnable!!)
        }

        // Apply the blur only once the value has stayed unchanged for 500 ms
        myHandler!!.postDelayed(workRunnable!!, 500)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {

    }

    override fun show() {
        fillData()
        super.show()
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        // Here 0 means no strength was applied since fillData reset it, so every photo gets a
        // plain black background instead of a blur.
        if (backgroundBlur != 0) {
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllBackgroundBlur(backgroundBlur)
        } else {
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllBackgroundColor(Color.BLACK)
        }
        mainEditorActivity?.showToastApplyForAll()
    }

    override fun fillData() {
        val itemPhotoCurrent = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
        // This is a programmatic change, so isUser is false and nothing is applied; backgroundBlur
        // is reset here to match the seekbar.
        if (itemPhotoCurrent != null && itemPhotoCurrent.itemPhotoData.typeBackground != TypeBackground.BLUR) {
            seekbarBlur?.progress = 0
            backgroundBlur = 0
        }
    }

    /**
     * Stores the value, hands it to the photo controller and then asks the controller to redraw.
     */
    private fun setBlur(value: Int) {
        backgroundBlur = value
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.setBackgroundBlur(backgroundBlur)
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

}
