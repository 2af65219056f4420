/*
 * A chroma-key settings panel with three option rows (choose color, intensity, shadow), a back
 * button and a reset button, plus two seek bars that share one value label. onCreate binds the
 * views, registers this object as the touch and seek-bar listener, then calls resetView so the
 * panel opens with choose-color highlighted and both bars at 0. Bar positions map to effect values
 * as progress/100*0.5 for intensity and progress/100*0.25 for shadow, and setData converts back
 * the other way. Values reach the owner through mOnIntensityAndShadow, either when a drag ends or
 * as onReset.
 */
package g3.version2.editor

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupEditorChromaKey(private val mainEditorActivity: MainEditorActivity, layoutParent: FrameLayout, idTitle:Int,
        idLayout:Int): BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener, SeekBar.OnSeekBarChangeListener{

    var editorChromaKeyBtnBack: ImageView? = null
    var editorChromaKeyBtnReset: LinearLayout? = null
    var editorChromaKeyLayoutChooseColor: LinearLayout? = null
    var editorChromaKeyLayoutIntensity: LinearLayout? = null
    var editorChromaKeyLayoutShadow: LinearLayout? = null

    /**
     * Container for both seek bars and the label. After a row tap at most one bar is visible,
     * because resetSelect hides both bars before one is shown again.
     */
    var editorChromaKeyLayoutSeek: LinearLayout? = null
    var editorChromaKeySeekIntensity: SeekBar? = null
    var editorChromaKeySeekShadow: SeekBar? = null
    var editorChromaKeyTvSeek: TextView? = null

    /**
     * Label colours for the three rows: grey while a row is unselected, white for the active row.
     */
    val colorUnselected = Color.parseColor("#959595")
    val colorSelected = Color.parseColor("#FFFFFF")

    override fun onCreate() {
        editorChromaKeyBtnBack = layout?.findViewById(R.id.editorChromaKeyBtnBack)
        editorChromaKeyBtnReset= layout?.findViewById(R.id.editorChromaKeyBtnReset)
        editorChromaKeyLayoutChooseColor = layout?.findViewById(R.id.editorChromaKeyLayoutChooseColor)
        editorChromaKeyLayoutIntensity = layout?.findViewById(R.id.editorChromaKeyLayoutIntensity)
        editorChromaKeyLayoutShadow = layout?.findViewById(R.id.editorChromaKeyLayoutShadow)

        editorChromaKeyLayoutSeek = layout?.findViewById(R.id.editorChromaKeyLayoutSeek)
        editorChromaKeySeekIntensity = layout?.findViewById(R.id.editorChromaKeySeekIntensity)
        editorChromaKeySeekIntensity?.setOnSeekBarChangeListener(this)
        editorChromaKeySeekShadow = layout?.findViewById(R.id.editorChromaKeySeekShadow)
        editorChromaKeySeekShadow?.setOnSeekBarChangeListener(this)
        editorChromaKeyTvSeek = layout?.findViewById(R.id.editorChromaKeyTvSeek)

        // The !! makes onCreate throw if any of these five views is missing from the inflated
        // layout.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyLayoutChooseColor!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyLayoutIntensity!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyLayoutShadow!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyBtnBack!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyBtnReset!!, this)

        // Must run after all the findViewById calls above, because it drives the seek bars and the
        // row children.
        resetView()
    }

    /**
     * Restores the default look. It does not notify mOnIntensityAndShadow: setting progress from
     * code reaches onProgressChanged with fromUser false, and onStopTrackingTouch is not called.
     * That is why the label is set explicitly below.
     */
    private fun resetView(){
        resetSelect()
        selectChooseColor()

        editorChromaKeySeekIntensity?.progress = 0
        editorChromaKeySeekShadow?.progress = 0

        if (editorChromaKeyTvSeek != null){
            editorChromaKeyTvSeek!!.text = editorChromaKeySeekIntensity?.progress.toString()
        }
    }

    /**
     * Clears every row to its plain icon and grey label, then hides the seek area. INVISIBLE keeps
     * the area's space in the layout, while GONE on each bar removes it. Each caller then applies
     * exactly one select function.
     */
    private fun resetSelect(){
        // Child 0 and child 1 of each row must contain views with these ids, or the !! throws.
        editorChromaKeyLayoutChooseColor?.getChildAt(0)?.findViewById<ImageView>(R.id.editorChromaKeyImg)!!.setImageResource(R.drawable.editor_chroma_key_ic_color_pick)
        editorChromaKeyLayoutChooseColor?.getChildAt(1)?.findViewById<TextView>(R.id.editorChromaKeyTv)!!.setTextColor(colorUnselected)

        editorChromaKeyLayoutIntensity?.getChildAt(0)?.findViewById<ImageView>(R.id.editorChromaKeyImg)!!.setImageResource(R.drawable.editor_chroma_key_ic_intensity)
        editorChromaKeyLayoutIntensity?.getChildAt(1)?.findViewById<TextView>(R.id.editorChromaKeyTv)!!.setTextColor(colorUnselected)

        editorChromaKeyLayoutShadow?.getChildAt(0)?.findViewById<ImageView>(R.id.editorChromaKeyImg)!!.setImageResource(R.drawable.editor_chroma_key_ic_shadow)
        editorChromaKeyLayoutShadow?.getChildAt(1)?.findViewById<TextView>(R.id.editorChromaKeyTv)!!.setTextColor(colorUnselected)

        editorChromaKeyLayoutSeek?.visibility = View.INVISIBLE
        editorChromaKeySeekIntensity?.visibility = View.GONE
        editorChromaKeySeekShadow?.visibility = View.GONE
    }

    private fun selectChooseColor(){
        editorChromaKeyLayoutChooseColor?.getChildAt(0)?.findViewById<ImageView>(R.id.editorChromaKeyImg)!!.setImageResource(R.drawable.editor_chroma_key_ic_color_pick_selected)
        editorChromaKeyLayoutChooseColor?.getChildAt(1)?.findViewById<TextView>(R.id.editorChromaKeyTv)!!.setTextColor(colorSelected)
    }

    private fun selectIntensity(){
        editorChromaKeyLayoutIntensity?.getChildAt(0)?.findViewById<ImageView>(R.id.editorChromaKeyImg)!!.setImageResource(R.drawable.editor_chroma_key_ic_intensity_selected)
        editorChromaKeyLayoutIntensity?.getChildAt(1)?.findViewById<TextView>(R.id.editorChromaKeyTv)!!.setTextColor(colorSelected)
    }

    private fun selectShadow(){
        editorChromaKeyLayoutShadow?.getChildAt(0)?.findViewById<ImageView>(R.id.editorChromaKeyImg)!!.setImageResource(R.drawable.editor_chroma_key_ic_shadow_selected)
        editorChromaKeyLayoutShadow?.getChildAt(1)?.findViewById<TextView>(R.id.editorChromaKeyTv)!!.setTextColor(colorSelected)
    }

    /**
     * fillData runs before the base show so that data is in place when the panel appears. Here
     * fillData does nothing.
     */
    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {
    }

    /**
     * This is the inverse of the mapping in onStopTrackingTouch, and toInt truncates. For example,
     * intensity 0.25 becomes 0.25/0.5*100 = 50, and shadow 0.1 becomes 0.1/0.25*100 = 40. The
     * label always shows the intensity bar, whichever bar is visible.
     */
    fun setData(intensity: Float, shadow: Float){
        editorChromaKeySeekIntensity?.progress = (intensity/0.5F*100).toInt()
        editorChromaKeySeekShadow?.progress = (shadow/0.25F*100).toInt()
        if (editorChromaKeyTvSeek != null){
            editorChromaKeyTvSeek!!.text = editorChromaKeySeekIntensity?.progress.toString()
        }
    }

    /**
     * Taps are handled only when the activity's timeline has managerPhotos with a
     * controllerPhotos. Otherwise every tap here is ignored.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (mainEditorActivity != null && mainEditorActivity.customTimelineVideo != null && mainEditorActivity.customTimelineVideo!!.managerPhotos != null &&  mainEditorActivity.customTimelineVideo!!.managerPhotos!!.controllerPhotos!= null) {
            // v!! throws if the touch helper passes a null view.
            if (v!! == editorChromaKeyLayoutChooseColor){
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_CHROMA_KEY_CHOOSE_COLOR")
                resetSelect()
                selectChooseColor()
            } else if (v == editorChromaKeyLayoutIntensity){
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_CHROMA_KEY_INTENSITY")
                resetSelect()
                selectIntensity()

                // Unlike choose-color, which leaves the seek area hidden, intensity reveals the
                // area and its own bar, then syncs the label to that bar.
                editorChromaKeyLayoutSeek?.visibility = View.VISIBLE
                editorChromaKeySeekIntensity?.visibility = View.VISIBLE
                if (editorChromaKeyTvSeek != null){
                    editorChromaKeyTvSeek!!.text = editorChromaKeySeekIntensity?.progress.toString()
                }
            } else if (v == editorChromaKeyLayoutShadow){
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_CHROMA_KEY_SHADOW")
                resetSelect()
                selectShadow()

                editorChromaKeyLayoutSeek?.visibility = View.VISIBLE
                editorChromaKeySeekShadow?.visibility = View.VISIBLE
                if (editorChromaKeyTvSeek != null){
                    editorChromaKeyTvSeek!!.text = editorChromaKeySeekShadow?.progress.toString()
                }
            } else if (v == editorChromaKeyBtnBack){
                // Back resets the panel, hides it, and tells the activity to hide its chroma-key
                // view. isBackContinue does the same steps for the system back key.
                resetView()
                hide()
                mainEditorActivity.hideViewChromaKey()
            } else if (v == editorChromaKeyBtnReset){
                // resetView only changes the UI, so the owner is told separately through onReset
                // to restore its own values.
                resetView()
                if (mOnIntensityAndShadow != null){
                    mOnIntensityAndShadow!!.onReset()
                }
            }
        }
    }

    /**
     * Only user drags update the label live. Programmatic progress changes arrive with fromUser
     * false and are skipped here.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser){
            if (editorChromaKeyTvSeek != null){
                editorChromaKeyTvSeek!!.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The value is sent to the listener once per drag, on release. For example, progress 60 sends
     * 0.6*0.5 = 0.3 as intensity, or 0.6*0.25 = 0.15 as shadow. Any bar other than the intensity
     * bar is treated as the shadow bar.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == editorChromaKeySeekIntensity){
            if (mOnIntensityAndShadow != null){
                mOnIntensityAndShadow!!.onIntensity(if (seekBar != null) ((seekBar.progress / 100.0F) * 0.5F) else 0.0F)
            }
            if (editorChromaKeyTvSeek != null){
                editorChromaKeyTvSeek!!.text = editorChromaKeySeekIntensity?.progress.toString()
            }
        } else {
            if (mOnIntensityAndShadow != null){
                mOnIntensityAndShadow!!.onShadow(if (seekBar != null) ((seekBar.progress / 100.0F) * 0.25F) else 0.0F)
            }
            if (editorChromaKeyTvSeek != null){
                editorChromaKeyTvSeek!!.text = editorChromaKeySeekShadow?.progress.toString()
            }
        }
    }

    /**
     * Returns false to consume the back press while the panel is shown, after closing it. Returns
     * true to let the caller continue its own back handling.
     */
    override fun isBackContinue(): Boolean {
        if (isShow()){
            resetView()
            hide()
            if (mainEditorActivity != null){
                mainEditorActivity.hideViewChromaKey()
            }
            return false
        }
        return true
    }

    /**
     * Set by the owner. While it is null, bar drags and reset change only this panel's UI.
     */
    var mOnIntensityAndShadow: OnIntensityAndShadow? = null
    interface OnIntensityAndShadow{
        fun onIntensity(intensity: Float)
        fun onShadow(shadow: Float)
        fun onReset()
    }

    val tag = "PopupEditorChromaKey"
}
