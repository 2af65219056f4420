/*
 * Lets the user pick a text sticker's color from a horizontal palette or a color seek bar, and
 * shows the chosen color as a tint on an image view. Either path stores the color in colorP, sends
 * it to the controllerTextSticker of the editor's CustomViewMain, and asks the timeline's photo
 * controller to redraw. The layout is inflated in onCreateView, and fillData runs from
 * onActivityCreated because it reads its child views from view. It also restores the sticker's
 * current palette index and alpha into the list and the alpha seek bar.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.version2.customview.CustomSeekBar
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.ColorAdapter
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import mylibsutil.util.ExtraUtils

class TextColorFragment(mainEditorActivity: MainEditorActivity? = null) : Fragment() {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }

    private var recyclerViewListColorTextSticker: RecyclerView? = null
    private var color_seek_bar: CustomSeekBar? = null
    private var seekBarAlphaTextSticker: SeekBar? = null
    private var imgCl: ImageView? = null

    var colorAdapter: ColorAdapter? = null
    /**
     * Last color chosen in this fragment; it starts as white and tints imgCl.
     */
    var colorP = Color.WHITE


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return layoutInflater.inflate(R.layout.layout_text_color, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fillData()
    }


    /**
     * Picking from the seek bar passes -1 to setIndexSelected1 so that no palette swatch stays
     * selected for a free color.
     */
    private fun setSeekBarColor(colorBgSeekbar: CustomSeekBar, imgCl: ImageView) {

        colorBgSeekbar.setOnColorChangeListener { color ->
            colorP = color

            colorAdapter?.setIndexSelected1(-1, false)
            mainEditorActivity?.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.setColor(color)
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            imgCl.setColorFilter(color)
        }
    }

    private fun fillData() {
        recyclerViewListColorTextSticker = view?.findViewById(R.id.recyclerViewListColorTextSticker)
        color_seek_bar = view?.findViewById(R.id.color_seek_bar)
        seekBarAlphaTextSticker = view?.findViewById(R.id.seekBarAlphaTextSticker)
        imgCl = view?.findViewById(R.id.imgCl)

        // Swatches are square: the same sizeItem is used for width and height.
        val sizeItem = ExtraUtils.convertDpToPixel(26f, mainEditorActivity).toInt()
        colorAdapter = ColorAdapter(mainEditorActivity, sizeItem, sizeItem)
        colorAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {

                // The entries in AppUtil.listColor are stored without "#", so it is prepended
                // before parsing, and adapter positions must line up with that list.
                val color = Color.parseColor("#" + AppUtil.listColor[position])
                colorP = color
                imgCl!!.setColorFilter(colorP)
                // Unlike the seek bar path, this passes the palette position along with the color.
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setColor(color, position)
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }

        }
        recyclerViewListColorTextSticker?.adapter = colorAdapter
        recyclerViewListColorTextSticker?.layoutManager = LinearLayoutManager(
            mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)

        // The !! calls require the inflated layout to contain color_seek_bar and imgCl; fillData
        // cannot run before onCreateView, because view is still null then.
        setSeekBarColor(color_seek_bar!!, imgCl!!)
        // The tint starts from colorP and not from the sticker, so on a fresh fragment it shows
        // white.
        imgCl!!.setColorFilter(colorP)

        // Selects the sticker's stored palette index and scrolls the list so that swatch is
        // visible.
        val indexColor = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getIndexColor()
        colorAdapter?.setIndexSelected1(indexColor, false)
        recyclerViewListColorTextSticker?.scrollToPosition(indexColor)

        // Sets the alpha seek bar to the sticker's current alpha from the same controller.
        seekBarAlphaTextSticker?.progress = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getAlpha()
    }
}
