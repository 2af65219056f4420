/*
 * Lets the user set the outline of the current text sticker. A horizontal colour list picks the
 * stroke colour and one seek bar sets its width. onActivityCreated finds the views and wires the
 * adapter and listener, then fillData copies the sticker's current width and colour index into
 * them. Each edit writes into the sticker's itemStickerData.textStroke, calls initForText and then
 * calls refreshDraw on the activity. When there is no current sticker, nothing is changed.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.ColorAdapter
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil
import mylibsutil.util.ExtraUtils

/**
 * Built the same way as the shadow fragment: the editor is passed in directly, or the host
 * activity is used when the default null is given.
 */
class TextStrokeFragment(mainEditorActivity: MainEditorActivity? = null) :Fragment() {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }
    private var recyclerViewListColor: RecyclerView? = null
    private var seekBar: SeekBar? = null
    private var txtProgressSeekbar: TextView? = null
    private var colorAdapter: ColorAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.layout_text_stroke, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerViewListColor = view?.findViewById(R.id.recyclerViewListColor)
        // The seek bar's id comes from the videotogif.gifconverter R class, while the other ids
        // come from g3.videoeditor.R.
        seekBar = view?.findViewById(videotogif.gifconverter.R.id.seekBar)
        txtProgressSeekbar = view?.findViewById(R.id.txtProgressSeekbar)
        var itemWidthHeight: Int = ExtraUtils.convertDpToPixel(26f, mainEditorActivity).toInt()

        colorAdapter =
            ColorAdapter(mainEditorActivity, itemWidthHeight, itemWidthHeight).also {
                it.onItemClick = object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        // As in the shadow fragment, the clicked position indexes
                        // AppUtil.listColor, with a '#' prefixed before parsing.
                        val colorSelected = Color.parseColor("#" + AppUtil.listColor[position])
                        val currentItemSticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemStickerCurrent()
                        // Clicks made while no sticker is current are ignored.
                        if (currentItemSticker != null){
                            currentItemSticker.itemStickerData.textStroke.setColor(colorSelected)
                            currentItemSticker.initForText()
                            mainEditorActivity.refreshDraw()
                        }

                    }

                }
            }
        recyclerViewListColor?.setAdapter(colorAdapter)


        recyclerViewListColor?.setLayoutManager(
            LinearLayoutManager(
                mainEditorActivity, RecyclerView.HORIZONTAL, false
            )
        )

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, pProgress: Int, p2: Boolean) {
                val currentItemSticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemStickerCurrent()
               if (currentItemSticker != null){
                   // only user changes update the stroke; programmatic ones just refresh the label
                   if (p2){
                       // Width is computed from the bar's own progress, which equals pProgress,
                       // within the ItemSticker stroke bounds.
                       val value = AppUtil.percentageToValueInRange(p0!!.progress, ItemSticker.MIN_STROKE, ItemSticker.MAX_STROKE,false)
                       currentItemSticker.itemStickerData.textStroke.width = value
                       currentItemSticker.initForText()
                       mainEditorActivity.refreshDraw()
                   }
                   // The label is recomputed from the stored width rather than taken from
                   // pProgress, so it shows the value after conversion both ways. It is also
                   // refreshed on programmatic changes.
                   txtProgressSeekbar?.text = AppUtil.valueToPercentageInRange(currentItemSticker.itemStickerData.textStroke.width, ItemSticker.MIN_STROKE, ItemSticker.MAX_STROKE).toString()
               }

            }
            override fun onStartTrackingTouch(p0: SeekBar?) {
            }
            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })
        // Called last, so the progress it sets reaches the listener with fromUser false and only
        // updates the label.
        fillData()
    }
    private fun fillData(){
        var currentItemSticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemStickerCurrent()
        if (currentItemSticker != null){
            // Converts the stored width back to a progress, using the same stroke bounds the
            // listener writes with.
            val percent = AppUtil.valueToPercentageInRange(currentItemSticker.itemStickerData.textStroke.width, ItemSticker.MIN_STROKE, ItemSticker.MAX_STROKE)
            seekBar?.progress = percent
            // An index of -1 leaves the adapter's selection as it is, while the width above is
            // still loaded.
            if (currentItemSticker.itemStickerData.textStroke.indexPositionInAdapter != -1)
                colorAdapter?.setIndexSelected1(currentItemSticker.itemStickerData.textStroke.indexPositionInAdapter,false)
        }

    }
}
