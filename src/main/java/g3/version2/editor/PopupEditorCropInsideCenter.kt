/*
 * Shows two toggle buttons that switch the current timeline photo between center-inside and
 * center-crop fitting, and keeps their highlight in step with the photo's flags. onCreate binds
 * the buttons and must run before show or any click, because both read the stored views. Every
 * path that shows or changes the mode ends in changeBg, which resets both buttons and then
 * highlights the one that matches the current photo's data. Clicks and apply-for-all go through
 * controllerPhotos and do nothing when any link in the activity-to-controller chain is null.
 */
package g3.version2.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupEditorCropInsideCenter(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout, private val idTitle: Int, private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupEditorEdit"
    private var popupEditorCrop: PopupEditorCrop? = null
    var btnEditorEditCenterInside: LinearLayout? = null
    var btnEditorEditCenterCrop: LinearLayout? = null

    override fun onCreate() {
        // The !! makes onCreate throw when the popup was built with a null activity.
        popupEditorCrop = PopupEditorCrop(mainEditorActivity!!)
        // Either lookup stays null if the layout or id is missing, and the !! in the touch setup
        // below would then throw.
        btnEditorEditCenterInside = layout?.findViewById(R.id.btnEditorEditCenterInside)
        btnEditorEditCenterCrop = layout?.findViewById(R.id.btnEditorEditCenterCrop)

        // scale-on-touch click handling for both buttons
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditCenterInside!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditCenterCrop!!, this)
    }

    /**
     * fillData runs before super.show, so the highlight already matches the current photo when the
     * popup appears.
     */
    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {
        changeBg()
    }

    /**
     * Resets both buttons first, so at most one is highlighted. Crop is checked before inside, so
     * a photo with both flags true shows crop and one with neither shows no highlight. The !! on
     * itemPhotoCurrent throws if the controller has no current photo.
     */
    private fun changeBg() {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            if (btnEditorEditCenterCrop != null) {
                btnUnSelect(btnEditorEditCenterCrop!!)
            }

            if (btnEditorEditCenterInside != null) {
                btnUnSelect(btnEditorEditCenterInside!!)
            }

            if (it.itemPhotoCurrent!!.itemPhotoData?.isCenterCrop == true) {
                if (btnEditorEditCenterCrop != null) {
                    btnSelect(btnEditorEditCenterCrop!!)
                }
            } else {
                if (it.itemPhotoCurrent!!.itemPhotoData?.isCenterInside == true) {
                    if (btnEditorEditCenterInside != null) {
                        btnSelect(btnEditorEditCenterInside!!)
                    }
                }
            }
        }
    }

    /**
     * Selected style is a filled background, a white bold label and the selected icon, chosen by
     * the button's view id.
     */
    private fun btnSelect(btn: View) {
        btn.setBackgroundResource(R.drawable.bg_btn_border_50dp_selected)
        val txt = btn.findViewById<TextView>(R.id.txt)
        txt?.setTextColor(Color.parseColor("#FFFFFF"))
        txt?.setTypeface(Typeface.DEFAULT_BOLD)

        val icon = btn.findViewById<ImageView>(butterknife.R.id.icon)

        if (btn.id == R.id.btnEditorEditCenterCrop) {
            icon.setImageResource(R.drawable.ic_center_crop_selected)
        } else if (btn.id == R.id.btnEditorEditCenterInside) {
            icon.setImageResource(R.drawable.ic_center_inside_selected)
        }
    }

    private fun btnUnSelect(btn: View) {
        btn.setBackgroundResource(R.drawable.bg_btn_border_50dp)
        val txt = btn.findViewById<TextView>(R.id.txt)
        txt?.setTextColor(Color.parseColor("#959595"))
        txt?.setTypeface(Typeface.DEFAULT)

        val icon = btn.findViewById<ImageView>(butterknife.R.id.icon)

        if (btn.id == R.id.btnEditorEditCenterCrop) {
            icon.setImageResource(R.drawable.ic_center_crop)
        } else if (btn.id == R.id.btnEditorEditCenterInside) {
            icon.setImageResource(R.drawable.ic_center_inside)
        }
    }

    /**
     * After the base handling, copies the current photo's fit mode to all photos. Crop wins over
     * inside as in changeBg, and no toast appears when neither flag is set.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            if (it.itemPhotoCurrent!!.itemPhotoData?.isCenterCrop == true) {
                it.applyCenterCropForAll()
                mainEditorActivity.showToastApplyForAll()
            } else {
                if (it.itemPhotoCurrent!!.itemPhotoData?.isCenterInside == true) {
                    it.applyCenterInsideForAll()
                    mainEditorActivity.showToastApplyForAll()
                }
            }
        }
    }

    /**
     * Matches the clicked view against the stored buttons, logs an analytics event, switches the
     * current photo's mode, then calls changeBg so the highlight follows. v must be non-null or
     * the !! throws.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            if (v!! == btnEditorEditCenterInside) {
                MyFirebase.sendEvent(
                    mainEditorActivity, "CLICK_BUTTON_EDITOR_ALIGN_INSIDE"
                )
                it.onCenterInside()
                changeBg()
            } else if (v == btnEditorEditCenterCrop) {
                MyFirebase.sendEvent(
                    mainEditorActivity, "CLICK_BUTTON_EDITOR_ALIGN_CROP"
                )
                it.onCenterCrop()
                changeBg()
            }
        }
    }

    /**
     * Returns a new mutable copy of sourceBitmap drawn through a lighting filter.
     */
    private fun changeBitmapColor(sourceBitmap: Bitmap, color: Int): Bitmap {
        val resultBitmap: Bitmap = Bitmap.createBitmap(
            sourceBitmap, 0, 0,
            sourceBitmap.width, sourceBitmap.height
        )
        // mutable copy so the canvas can draw into it
        val mutableBitmap: Bitmap = resultBitmap.copy(resultBitmap.config, true)
        val paint = Paint()
        // LightingColorFilter multiplies each RGB channel by the matching channel of color, so
        // color 0xFF808080 turns a channel value of 200 into about 100.
        val filter = LightingColorFilter(color, 1)
        paint.colorFilter = filter
        val canvas = Canvas(mutableBitmap)
        canvas.drawBitmap(mutableBitmap, 0f, 0f, paint)
        return mutableBitmap
    }
}
