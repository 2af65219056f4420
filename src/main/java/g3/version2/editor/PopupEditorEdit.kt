/*
 * Offers rotate, horizontal flip, vertical flip and crop actions for the current timeline photo.
 * onCreate hides the base apply buttons, builds a crop popup and binds the four buttons to the
 * click handler, so it must run before any click arrives. Rotate and flip requests go to
 * controllerPhotos and are followed by refreshDraw. Crop hands the photo's original bitmap to the
 * crop popup, which also gets the first say on back presses.
 */
package g3.version2.editor

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupEditorEdit(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout, private val idTitle: Int, private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupEditorEdit"

    var btnEditorEditRotate: LinearLayout? = null
    var btnEditorEditHorizontal: LinearLayout? = null
    var btnEditorEditFlipVertical: LinearLayout? = null
    var btnEditorEditCrop: LinearLayout? = null

    private var popupEditorCrop: PopupEditorCrop? = null

    override fun onCreate() {
        // INVISIBLE hides the base apply buttons but keeps their layout space.
        btnApplyForAll?.visibility = View.INVISIBLE
        btnApply?.visibility = View.INVISIBLE
        popupEditorCrop = PopupEditorCrop(mainEditorActivity!!)
        btnEditorEditRotate = layout?.findViewById(R.id.btnEditorEditRotate)
        btnEditorEditHorizontal = layout?.findViewById(R.id.btnEditorEditFlipHorizontal)
        btnEditorEditFlipVertical = layout?.findViewById(R.id.btnEditorEditFlipVertical)
        btnEditorEditCrop = layout?.findViewById(R.id.btnEditorEditCrop)

        // scale-on-touch click handling for all edit buttons
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditRotate!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditHorizontal!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditFlipVertical!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditCrop!!, this)
    }

    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {

    }

    /**
     * Each branch logs its own analytics event. The transform branches redraw right after changing
     * the photo. Nothing happens when the controller chain is null or v matches no button.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            if (v!! == btnEditorEditRotate) {
                MyFirebase.sendEvent(
                    mainEditorActivity, "CLICK_BUTTON_EDITOR_IMAGE_ROTATE"
                )
                it.rotate()
                it.refreshDraw()
            } else if (v == btnEditorEditHorizontal) {
                MyFirebase.sendEvent(
                    mainEditorActivity, "CLICK_BUTTON_EDITOR_IMAGE_FLIP_H"
                )
                it.flipHorizontal()
                it.refreshDraw()
            } else if (v == btnEditorEditFlipVertical) {
                MyFirebase.sendEvent(
                    mainEditorActivity, "CLICK_BUTTON_EDITOR_IMAGE_FLIP_V"
                )
                it.flipVertical()
                it.refreshDraw()
            } else if (v == btnEditorEditCrop) {
                MyFirebase.sendEvent(
                    mainEditorActivity, "CLICK_BUTTON_EDITOR_IMAGE_CROP"
                )
                // When there is no current photo or original bitmap, the crop popup is given
                // nothing.
                val bitmap = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.bitmapOrigin
                if (bitmap != null) {
                    popupEditorCrop?.setBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Returns false, stopping further back handling, when the crop popup's own isBackContinue
     * returns false. Otherwise the base class decides.
     */
    override fun isBackContinue(): Boolean {
        if (popupEditorCrop != null) {
            if (!popupEditorCrop!!.isBackContinue()) return false
        }
        return super.isBackContinue()
    }
}
