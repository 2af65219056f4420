/*
 * Shows a full-screen dialog where the user picks an export resolution of 360, 480, 720 or 1080
 * and passes the choice to the onSave callback. onCreate binds the views and registers this dialog
 * as the click listener for the four option buttons and the save button. Each time the dialog is
 * shown it reloads the activity's videoResolution and highlights it through fillData. A click on
 * an option changes only the pending resolution and redraws the selection. Save reports the value
 * and closes the dialog, while a tap outside the card closes it without reporting anything.
 */
package g3.version2.popup

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

/**
 * mainEditorActivity supplies the dialog context, the string resources and the starting
 * videoResolution. onSave receives whatever value resolution holds when save is tapped.
 */
class PopupExportResolution(
    private val mainEditorActivity: MainEditorActivity,
    private val onSave: (selectedResolution: Int) -> Unit
) : Dialog(mainEditorActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen),
    OnCustomClickListener {
    val tag: String = "PopupSettingQuality"
    var layoutRoot: FrameLayout? = null
    var cardView: LinearLayout? = null

    var btn360p: LinearLayout? = null
    var btn480p: LinearLayout? = null
    var btn720p: LinearLayout? = null
    var btn1080p: LinearLayout? = null

    var txtMessage: TextView? = null
    var txtBtnSavePopupExportResolution: TextView? = null
    var btnSavePopupExportResolution: LinearLayout? = null

    /**
     * Holds the pending choice. It starts at 720, show overwrites it from the activity, and the
     * option clicks change it.
     */
    var resolution = 720

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.layout_export_resolution)

        layoutRoot = findViewById(R.id.layoutRootExportResolution)
        // The root fills the screen, so a tap outside the card reaches this listener and closes
        // the dialog without calling onSave.
        layoutRoot?.setOnClickListener { dismiss() }

        // If layoutParams is null, the safe calls skip the resize.
        layoutRoot?.layoutParams?.width = AppUtil.getWidthScreen(mainEditorActivity)
        layoutRoot?.layoutParams?.height = AppUtil.getHeightScreen(mainEditorActivity)

        cardView = findViewById(R.id.cardView)
        // Consume clicks on the card so they don't reach the root and dismiss the dialog
        cardView?.setOnClickListener { }

        btn360p = findViewById(R.id.btn360p)
        btn480p = findViewById(R.id.btn480p)
        btn720p = findViewById(R.id.btn720p)
        btn1080p = findViewById(R.id.btn1080p)

        txtMessage = findViewById(R.id.txtMessage)
        txtBtnSavePopupExportResolution = findViewById(R.id.txtBtnSavePopupExportResolution)
        btnSavePopupExportResolution = findViewById(R.id.btnSavePopupExportResolution)


        // Touches on these buttons arrive in OnCustomClick. The !! throws here if the layout has
        // no view with that id.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn360p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn480p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn720p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn1080p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnSavePopupExportResolution!!, this)
    }

    /**
     * On the first call, super.show runs onCreate, so the views are bound before fillData uses
     * them. Every show reloads resolution from the activity, which discards any choice that was
     * not saved.
     */
    override fun show() {
        super.show()
        resolution = mainEditorActivity.videoResolution
        fillData(resolution)
    }

    /**
     * Calls defaultBg first, so only one option stays highlighted. A value outside the four leaves
     * every option unhighlighted and the texts unchanged. For example, 1080 gives btn1080p the
     * selected background, sets its isSelected flag and swaps imgbtn1080p to the pick icon.
     */
    fun fillData(resolutionOld: Int) {
        defaultBg()
        when (resolutionOld) {
            360 -> {
                //360p
                btn360p!!.setBackgroundResource(R.drawable.bg_btn_border_10dp_selected)
                txtMessage?.text = mainEditorActivity.getString(R.string.message_480p)
                txtBtnSavePopupExportResolution?.text = mainEditorActivity.getString(R.string.next)

                btn360p?.isSelected = true
            }
            480 -> {
                //480p
                btn480p!!.setBackgroundResource(R.drawable.bg_btn_border_10dp_selected)
                txtMessage?.text = mainEditorActivity.getString(R.string.message_480p)
                txtBtnSavePopupExportResolution?.text = mainEditorActivity.getString(R.string.next)

                btn480p?.isSelected = true

            }
            // Only the 720 and 1080 options change an icon, and defaultBg resets exactly those two
            // icons.
            720 -> {
                //720p
                findViewById<ImageView>(R.id.imgbtn720p)?.setImageResource(R.drawable.ic_watch_video_pick)
                btn720p!!.setBackgroundResource(R.drawable.bg_btn_border_10dp_selected)
                txtMessage?.text = mainEditorActivity.getString(R.string.message_720p)
                txtBtnSavePopupExportResolution?.text = mainEditorActivity.getString(R.string.next)
                btn720p?.isSelected = true
            }
            1080 -> {
                //1080p
                findViewById<ImageView>(R.id.imgbtn1080p)?.setImageResource(R.drawable.ic_watch_video_pick)
                btn1080p!!.setBackgroundResource(R.drawable.bg_btn_border_10dp_selected)
                btn1080p?.isSelected = true
                txtMessage?.text = mainEditorActivity.getString(R.string.message_1080p)
                txtBtnSavePopupExportResolution?.text = mainEditorActivity.getString(R.string.next)
            }
        }
    }

    /**
     * Ids that match none of these branches are ignored. The !! throws if the view is null.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btn360p -> {
                resolution = 360
                fillData(resolution)
            }
            R.id.btn480p -> {
                resolution = 480
                fillData(resolution)
            }
            R.id.btn720p -> {
                resolution = 720
                fillData(resolution)
            }
            R.id.btn1080p -> {
                resolution = 1080
                fillData(resolution)
            }

            // onSave runs before dismiss, so the callback gets the value while the dialog is still
            // open.
            R.id.btnSavePopupExportResolution -> {
                onSave.invoke(resolution)
                dismiss()
            }
        }
    }

    /**
     * Resets the selected state and border background of all four options, and the icons of the
     * 720 and 1080 options.
     */
    private fun defaultBg() {
        btn360p?.isSelected = false
        btn480p?.isSelected = false
        btn720p?.isSelected = false
        btn1080p?.isSelected = false

        btn360p?.setBackgroundResource(R.drawable.bg_btn_border_10dp)
        btn480p?.setBackgroundResource(R.drawable.bg_btn_border_10dp)
        btn720p?.setBackgroundResource(R.drawable.bg_btn_border_10dp)
        btn1080p?.setBackgroundResource(R.drawable.bg_btn_border_10dp)

        findViewById<ImageView>(R.id.imgbtn1080p)?.setImageResource(R.drawable.ic_watch_video)
        findViewById<ImageView>(R.id.imgbtn720p)?.setImageResource(R.drawable.ic_watch_video)
    }
}
