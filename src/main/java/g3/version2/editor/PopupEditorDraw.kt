/*
 * Binds a seek bar and its progress label in onCreate. fillData and click handling are empty, so
 * showing this popup adds nothing to the base class display.
 */
package g3.version2.editor

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener

class PopupEditorDraw(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout, private val idTitle: Int, private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupEditorFilter"

    var txtProgressSeekbar: TextView? = null

    var seekBar: SeekBar? = null


    override fun onCreate() {
        // The seek bar id comes from videotogif.gifconverter.R, not the app's own R, so the layout
        // needs that id or seekBar stays null.
        seekBar = layout?.findViewById(videotogif.gifconverter.R.id.seekBar)
        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)
    }

    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }
}
