/*
 * Popup panel that changes the playback speed of the music item that the editor's music manager
 * currently exposes. Each show runs fillData, which looks up the timeline manager and the speed
 * ruler, loads the ruler's values and listener, and then moves the ruler to the item's stored
 * speed. The base Apply and Apply-for-all buttons are hidden, since every ruler change is written
 * straight to the music item through setPlaySpeed.
 */
package g3.version2.music.view

import android.view.View
import android.widget.FrameLayout

import g3.gifphoto.view.customview.UIHomeCustomDurationView
import g3.version2.BaseUI
import g3.version2.music.utils.SpeedDataAudio
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupSpeedMusic(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {
    val tag = "PopupStickerDelete"
    private var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    private var seekBarDurationSpeed: UIHomeCustomDurationView? = null
    override fun show() {
        super.show()
        fillData()
        btnApplyForAll?.visibility = View.GONE
        btnApply?.visibility = View.GONE
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    /**
     * Reads speedAudio from the selected music item's data and moves the ruler there; with no
     * manager, item, data or ruler, the ruler is left as it is.
     */
    private fun getData() {
        val managerCustomViewItemInTimeLine = this.managerCustomViewItemInTimeLine
        val customViewItemMusic = managerCustomViewItemInTimeLine?.customViewItemMusic
        val itemViewData = customViewItemMusic?.itemViewData
        if (itemViewData != null) {
            val speed = itemViewData.speedAudio
            if (seekBarDurationSpeed != null) {
                seekBarDurationSpeed!!.setProgress(speed)
            }
        }
    }

    private fun initSpeedAudio() {
        val listValue = SpeedDataAudio.getListValue()
        seekBarDurationSpeed?.setDataRuler(listValue)
        seekBarDurationSpeed?.setTypeFontSelected(R.font.segoe_ui_semibold)
        seekBarDurationSpeed?.setOnDurationChangeListener(object : UIHomeCustomDurationView.OnDurationChangeListener {
            // No music item means no write.
            override fun onChangeDuration(dataRuler: UIHomeCustomDurationView.DataRuler) {
                managerCustomViewItemInTimeLine?.customViewItemMusic?.setPlaySpeed(dataRuler.value)
            }

            // Touching the ruler pauses the editor preview, and this requires a non-null activity.
            override fun onChangeTouch() {
                mainEditorActivity!!.pausePreview()
            }
        })
    }

    override fun fillData() {
        // Both lookups are repeated on every show, so the panel follows the currently selected
        // music item.
        managerCustomViewItemInTimeLine = mainEditorActivity?.managerMusic?.getManagerCustomViewItemInTimeLine()
        seekBarDurationSpeed = layout?.findViewById<UIHomeCustomDurationView>(R.id.seekBarDurationSpeed)
        // The ruler's value list is loaded before getData sets the stored speed on it.
        initSpeedAudio()
        getData()

    }

    override fun onCreate() {

    }
}
