/*
 * Lets the user choose a solid background colour for the current photo, either from a horizontal
 * list of preset swatches or from a colour seekbar. Both paths store the colour in colorP, tell
 * the background-image popup to refresh its list, send the colour to the photo controller and
 * redraw. A seekbar pick is also added as a new swatch at the front of the list and selected
 * there. onApplyForAll copies colorP to every photo, and setNotifyItem lets other code clear this
 * list's highlight.
 */
package g3.version2.editor.background

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.customview.CustomSeekBar
import g3.version2.editor.background.adapter.BackgroundColorAdapter
import g3.videoeditor.AppConst
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupBackgroundColor(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), View.OnClickListener {
    val tag = "PopupBackgroundColor"

    var bgColorAdapter: BackgroundColorAdapter? = null
    /**
     * Last colour picked from the list or the seekbar, whichever was used most recently;
     * onApplyForAll applies this value.
     */
    var colorP: Int = 0

    override fun onCreate() {
        val recyclerColor = layout?.findViewById<RecyclerView>(R.id.rclColorBg)
        val colorBgSeekbar = layout?.findViewById<CustomSeekBar>(R.id.color_seek_bar)
        val imgCl = layout?.findViewById<ImageView>(R.id.imgCl)
        // These views are required, because the !! calls throw if the layout lacks any of these
        // ids.
        initRecycler(recyclerColor!!)
        setSeekBarColor(colorBgSeekbar!!, imgCl!!)
    }

    private fun setSeekBarColor(colorBgSeekbar: CustomSeekBar, imgCl: ImageView) {
        colorBgSeekbar.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                // The image serves as a preview of the picked colour.
                imgCl.setBackgroundColor(color)
                colorP = color
                // The swatch string is "#" plus the six hex digits of the picked colour, without
                // alpha, so it can be parsed later.
                val hexNoAlpha = String.format("#%06X", 0xFFFFFF and color)
                // For example, a colour of 0xFF3366CC gives "#3366CC". That string is added at
                // position 0 and marked selected, so the list highlights the new swatch.
                bgColorAdapter!!.addColor(hexNoAlpha, 0)
                bgColorAdapter!!.itemSelected = 0
                bgColorAdapter!!.notifyDataSetChanged()
                bgColorAdapter!!.notifyItemRangeChanged(0, AppConst.COLLAGE_COLOR_BKG.size - 1)
                // Tells the background-image popup to refresh its list once a colour is chosen.
                mainEditorActivity?.managerEditor?.popupBackgroundImage?.setNotifyItem()
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.setBackgroundColor(color)
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }
        })
    }

    private fun initRecycler(recyclerColor: RecyclerView) {
        bgColorAdapter = BackgroundColorAdapter(AppConst.COLLAGE_COLOR_BKG) { colorAdt: String, _: Int ->
            val color = Color.parseColor(colorAdt)
            colorP = color
            mainEditorActivity?.managerEditor?.popupBackgroundImage?.setNotifyItem()
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.setBackgroundColor(color)
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        }

        recyclerColor.setAdapter(bgColorAdapter)
        recyclerColor.setLayoutManager(LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false))
    }

    /**
     * Sets itemSelected to -1, which matches no swatch position, then rebinds the whole list so no
     * swatch stays highlighted.
     */
    fun setNotifyItem() {
        bgColorAdapter?.itemSelected = -1
        bgColorAdapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
    }

    /**
     * fillData is empty, so opening the popup does not reload colorP from the current photo, and
     * the last pick is kept.
     */
    override fun show() {
        fillData()
        super.show()
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllBackgroundColor(colorP)
        mainEditorActivity?.showToastApplyForAll()
    }

    override fun fillData() {
    }
}
