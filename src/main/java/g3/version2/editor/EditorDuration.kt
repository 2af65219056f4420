/*
 * Lets the user pick a duration in milliseconds for the timeline's current photo, either from
 * fifteen preset buttons or from a seek bar, and writes it back to that photo. onCreate binds the
 * views and registers this class for button touches and seek-bar changes; show then resets the
 * selection and fillData loads the photo's existing duration. A button tap or a user drag goes
 * through setDuration and then applyDuration, which stores the value on itemPhotoCurrent and fires
 * onItemPhotoChangedDuration. The durationCurrent setter keeps the label and the seek bar in step
 * with whatever value is chosen.
 */
package g3.version2.editor

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.version2.CustomTimelineVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class EditorDuration(private val mainEditorActivity: MainEditorActivity?,
                     private val layoutParent: FrameLayout?,
                     private val idTitle: Int,
                     private val idLayout: Int)
    : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener, SeekBar.OnSeekBarChangeListener {
    val tag = "EditorDuration"
    var btn01s: TextView? = null
    var btn02s: TextView? = null
    var btn03s: TextView? = null
    var btn04s: TextView? = null
    var btn05s: TextView? = null
    var btn06s: TextView? = null
    var btn07s: TextView? = null
    var btn08s: TextView? = null
    var btn09s: TextView? = null
    var btn1s: TextView? = null
    var btn2s: TextView? = null
    var btn3s: TextView? = null
    var btn4s: TextView? = null
    var btn5s: TextView? = null
    var btn6s: TextView? = null
    /**
     * Buttons in ascending preset order (100 ms up to 6000 ms); unSelectAll walks this list, so a
     * button left out would keep its highlight.
     */
    var listBtn = ArrayList<TextView?>()
    /**
     * Button highlighted last by setDuration; show resets it to null.
     */
    var txtCurrent: TextView? = null
    var txtProgressSeekbar: TextView? = null
    var seekBar: SeekBar? = null
    /**
     * Every write also moves the seek bar, which can call back into onProgressChanged with
     * fromUser false; that path only updates state and never writes to the photo.
     */
    private var durationCurrent = 0
        set(value) {
            field = value
            txtProgressSeekbar?.setText(value.toString() + " ms")
            seekBar?.progress = field
        }


    override fun onCreate() {
        btnApplyForAll = layout?.findViewById(R.id.btnApplyForAll)
        btnApply = layout?.findViewById(R.id.btnApply)

        seekBar = layout?.findViewById(videotogif.gifconverter.R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)

        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)

        btn01s = layout?.findViewById(R.id.btn02s)
        btn02s = layout?.findViewById(R.id.btn04s)
        btn03s = layout?.findViewById(R.id.btn05s)
        btn04s = layout?.findViewById(R.id.btn06s)
        btn05s = layout?.findViewById(R.id.btn08s)
        btn06s = layout?.findViewById(R.id.btn1s)
        btn07s = layout?.findViewById(R.id.btn2s)
        btn08s = layout?.findViewById(R.id.btn3s)
        btn09s = layout?.findViewById(R.id.btn4s)
        btn1s = layout?.findViewById(R.id.btn5s)
        btn2s = layout?.findViewById(R.id.btn6s)
        btn3s = layout?.findViewById(R.id.btn7s)
        btn4s = layout?.findViewById(R.id.btn8s)
        btn5s = layout?.findViewById(R.id.btn9s)
        btn6s = layout?.findViewById(R.id.btn10s)

        listBtn.clear()
        listBtn.add(btn01s)
        listBtn.add(btn02s)
        listBtn.add(btn03s)
        listBtn.add(btn04s)
        listBtn.add(btn05s)
        listBtn.add(btn06s)
        listBtn.add(btn07s)
        listBtn.add(btn08s)
        listBtn.add(btn09s)
        listBtn.add(btn1s)
        listBtn.add(btn2s)
        listBtn.add(btn3s)
        listBtn.add(btn4s)
        listBtn.add(btn5s)
        listBtn.add(btn6s)

        // The !! here throws if any of the fifteen ids is missing from the layout, so the layout
        // must define all of them.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn01s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn02s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn03s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn04s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn05s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn06s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn07s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn08s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn09s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn1s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn2s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn3s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn4s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn5s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn6s!!, this)



    }

    private fun unSelectAll() {
        for (textview: TextView? in listBtn) {
            setTextViewUnSelected(textview)
        }
    }

    /**
     * Setting 0 pushes the seek bar to 0 if it was elsewhere, and onProgressChanged then bumps it
     * to 1, so durationCurrent ends at 1 rather than 0 in that case.
     */
    override fun show() {
        durationCurrent = 0
        unSelectAll()
        this.txtCurrent = null
        super.show()
    }

    override fun hide() {
        super.hide()

        // Runs after super.hide() and only when the activity, timeline, photo manager and their
        // chain are all non-null.
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.autoChangeWidth()


    }

    override fun onApplyForAll() {
        super.onApplyForAll()

        // Uses the last chosen value, or the seek-bar value, not the current photo's stored
        // duration.
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyDurationForAllItemPhoto(this.durationCurrent)
    }

    /**
     * Nothing happens when the controller is null; if only itemPhotoCurrent is null, no duration
     * is stored but the change event still fires.
     */
    private fun applyDuration() {

        val controller = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos
        if (controller != null) {
            controller.itemPhotoCurrent?.duration = durationCurrent

            CustomTimelineVideo.onItemPhotoChangedDuration.invoke()
        }

    }


    /**
     * Throws on a null view; after any tap, even on a view that matches no preset, applyDuration
     * writes the current durationCurrent to the photo. Example: tapping the 2000 button sets the
     * seek bar to 2000, stores 2000 on the current photo and fires the change event.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        v!!
        if (v === btn01s) {
            setDuration(100, v)
        } else if (v === btn02s) {
            setDuration(200, v)
        } else if (v === btn03s) {
            setDuration(300, v)
        } else if (v === btn04s) {
            setDuration(400, v)
        } else if (v === btn05s) {
            setDuration(500, v)
        } else if (v === btn06s) {
            setDuration(600, v)
        } else if (v === btn07s) {
            setDuration(700, v)
        } else if (v === btn08s) {
            setDuration(800, v)
        } else if (v === btn09s) {
            setDuration(900, v)
        } else if (v === btn1s) {
            setDuration(1000, v)
        } else if (v === btn2s) {
            setDuration(2000, v)
        } else if (v === btn3s) {
            setDuration(3000, v)
        } else if (v === btn4s) {
            setDuration(4000, v)
        } else if (v === btn5s) {
            setDuration(5000, v)
        } else if (v === btn6s) {
            setDuration(6000, v)
        }

        applyDuration()

    }

    /**
     * The cast throws ClassCastException unless v is a TextView, so callers must pass one of the
     * preset buttons.
     */
    private fun setDuration(duration: Int, v: View) {
        unSelectAll()
        val textView = v as TextView


        if (txtCurrent == null) {
            setTextViewSelected(textView)
        } else {
            setTextViewUnSelected(txtCurrent)
            setTextViewSelected(textView)
        }

        this.txtCurrent = textView


        // Assigned last, so the seek-bar callback this triggers sees the new button already
        // highlighted.
        durationCurrent = duration

    }

    private fun setTextViewSelected(textView: TextView?) {
        // Throws if the panel was built with a null activity.
        textView?.setTextColor(mainEditorActivity!!.resources.getColor(R.color.c_duration_item_select))
        textView?.setBackgroundResource(R.drawable.bg_btn_editor_duration_selected)

    }

    private fun setTextViewUnSelected(textView: TextView?) {
        textView?.setTextColor(mainEditorActivity!!.resources.getColor(R.color.c_duration_item))
        textView?.setBackgroundResource(R.drawable.bg_btn_editor_duration)

    }

    /**
     * Only highlights and syncs; nothing is written back to the photo here.
     */
    override fun fillData() {
        val second = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.duration
        if (second != null) {

            when (second) {
                100 -> setDuration(second, btn01s!!)
                200 -> setDuration(second, btn02s!!)
                300 -> setDuration(second, btn03s!!)
                400 -> setDuration(second, btn04s!!)
                500 -> setDuration(second, btn05s!!)
                600 -> setDuration(second, btn06s!!)

                700 -> setDuration(second, btn07s!!)
                800 -> setDuration(second, btn08s!!)
                900 -> setDuration(second, btn09s!!)

                1000 -> setDuration(second, btn1s!!)

                2000 -> setDuration(second, btn2s!!)

                3000 -> setDuration(second, btn3s!!)

                4000 -> setDuration(second, btn4s!!)

                5000 -> setDuration(second, btn5s!!)

                6000 -> setDuration(second, btn6s!!)
                else -> {
                    durationCurrent = second
                }
            }
            Log.d(tag, "second = " + second.toString())
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The duration can never drop below 1 ms
        if (progress < 1) {
            // Setting the progress here calls this method again with progress 1, which goes
            // through the rest of the method.
            seekBar?.progress = 1
            return
        }
        this.durationCurrent = progress
        txtProgressSeekbar?.setText(progress.toString() + " ms")

        // Programmatic moves from the durationCurrent setter stop here, which prevents those
        // writes from looping back into applyDuration.
        if (!fromUser)
            return
        // A drag that lands exactly on a preset, for example 500, highlights that button;
        // setDuration reassigns the same value, so the seek bar does not move.
        when (durationCurrent) {
            100 -> setDuration(durationCurrent, btn01s!!)
            200 -> setDuration(durationCurrent, btn02s!!)
            300 -> setDuration(durationCurrent, btn03s!!)
            400 -> setDuration(durationCurrent, btn04s!!)
            500 -> setDuration(durationCurrent, btn05s!!)
            600 -> setDuration(durationCurrent, btn06s!!)

            700 -> setDuration(durationCurrent, btn07s!!)
            800 -> setDuration(durationCurrent, btn08s!!)
            900 -> setDuration(durationCurrent, btn09s!!)

            1000 -> setDuration(durationCurrent, btn1s!!)

            2000 -> setDuration(durationCurrent, btn2s!!)

            3000 -> setDuration(durationCurrent, btn3s!!)

            4000 -> setDuration(durationCurrent, btn4s!!)

            5000 -> setDuration(durationCurrent, btn5s!!)

            6000 -> setDuration(durationCurrent, btn6s!!)

            else -> {
                // Any value between presets clears all highlights, but txtCurrent keeps pointing
                // at the old button.
                unSelectAll()
            }
        }
        // Runs on every user step of a drag, so the photo's duration changes continuously while
        // the thumb moves.
        applyDuration()
    }

    /**
     * Drag start and end need no work because onProgressChanged handles each step.
     */
    override fun onStartTrackingTouch(p0: SeekBar?) {
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
    }
}
