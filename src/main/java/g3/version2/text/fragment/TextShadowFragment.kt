/*
 * Lets the user edit the drop shadow of the text sticker in the editor's main custom view. A
 * horizontal colour list picks the shadow colour, and three seek bars set the radius and the
 * horizontal and vertical offset. onActivityCreated finds the views and attaches the listeners,
 * then fillData loads the controller's current shadow values into the widgets. Every listener
 * looks up CustomViewMain by id on each event, writes to its controllerTextSticker and then calls
 * refreshDraw on the activity. The listeners are attached before fillData runs, so setting
 * progress there can already call back into them.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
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
 * The editor can be passed in directly; with the default null it is taken from the host activity
 * on first use.
 */
class TextShadowFragment(mainEditorActivity: MainEditorActivity? = null):Fragment() {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }

    /**
     * Widget references stay null until onActivityCreated finds them, and every later use goes
     * through a safe call.
     */
    private var recyclerViewListColorShadowTextSticker: RecyclerView? = null
    private var seekBarDxShadowTextSticker: SeekBar? = null
    private var seekBarDYShadowTextSticker: SeekBar? = null
    private var txtProgressSeekbar: TextView? = null
    private var seekBarRadiusShadowTextSticker: SeekBar? = null
    private var colorShadowAdapter: ColorAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached here; the fragment manager adds the returned view to container.
        return layoutInflater.inflate(R.layout.layout_text_shadow, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view is already set because onCreateView has returned the inflated layout.
        recyclerViewListColorShadowTextSticker = view?.findViewById(R.id.recyclerViewListColorShadowTextSticker)
        seekBarDxShadowTextSticker = view?.findViewById(R.id.seekBarDxShadowTextSticker)
        seekBarDYShadowTextSticker = view?.findViewById(R.id.seekBarDyShadowTextSticker)
        seekBarRadiusShadowTextSticker = view?.findViewById(R.id.seekBarRadiusShadowTextSticker)
        txtProgressSeekbar = view?.findViewById(R.id.txtProgressSeekbar)
        // Each colour swatch is 26 dp square, converted to pixels for the adapter's width and
        // height.
        var itemWidthHeight: Int = ExtraUtils.convertDpToPixel(26f, mainEditorActivity).toInt()

        colorShadowAdapter =
            ColorAdapter(mainEditorActivity!!, itemWidthHeight, itemWidthHeight).also {
                it.onItemClick = object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        // The clicked position indexes AppUtil.listColor, and a '#' is prefixed
                        // before parsing, so the entries are stored without it. Color.parseColor
                        // throws IllegalArgumentException if an entry is not a valid colour.
                        val colorSelected = Color.parseColor("#" + AppUtil.listColor[position])
                        (mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)).controllerTextSticker.setColorShadow(colorSelected, position)
                        // Redraws once the controller holds the new colour and its list position.
                        mainEditorActivity.refreshDraw()
                    }
                }
            }
        recyclerViewListColorShadowTextSticker?.adapter = colorShadowAdapter

        recyclerViewListColorShadowTextSticker?.layoutManager = LinearLayoutManager(
            mainEditorActivity, RecyclerView.HORIZONTAL, false
        )

        seekBarRadiusShadowTextSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, pProgress: Int, p2: Boolean) {
                // Progress is converted using the ItemSticker blur bounds. This listener has no
                // fromUser check, so it also writes the value back when fillData sets the
                // progress.
                val value = AppUtil.percentageToValueInRange(pProgress, ItemSticker.MIN_BLUR_RADIUS, ItemSticker.MAX_BLUR_RADIUS,false)
                (mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)).controllerTextSticker.putRadiusShadow(value)
                mainEditorActivity.refreshDraw()
                // The label shows the raw progress, not the converted radius, and only the radius
                // bar updates it.
                txtProgressSeekbar?.text = pProgress.toString()
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {
            }
            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })


        seekBarDxShadowTextSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // The horizontal offset is converted with the same bounds as the radius and
                // written straight into the sticker's data. If getItemSticker returns null, both
                // writes are skipped, but refreshDraw still runs.
                val value = AppUtil.percentageToValueInRange(progress, ItemSticker.MIN_BLUR_RADIUS, ItemSticker.MAX_BLUR_RADIUS,false)
                (mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)).controllerTextSticker.getItemSticker()?.itemStickerData?.deviationXShadow = value
                (mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)).controllerTextSticker.getItemSticker()?.initForText()
                mainEditorActivity.refreshDraw()
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })


        seekBarDYShadowTextSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // This uses the same conversion as the horizontal bar, stores the result in
                // deviationYShadow and calls initForText before the redraw.
                val value = AppUtil.percentageToValueInRange(progress, ItemSticker.MIN_BLUR_RADIUS, ItemSticker.MAX_BLUR_RADIUS,false)
                Log.d(tag, "seekBarDYShadowTextSticker value = "+value+" progress = "+progress)
                (mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)).controllerTextSticker.getItemSticker()?.itemStickerData?.deviationYShadow = value
                (mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)).controllerTextSticker.getItemSticker()?.initForText()
                mainEditorActivity.refreshDraw()
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }
            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        // Runs after all listeners are attached, so any progress it changes passes through them.
        fillData()
    }
    /**
     * Reverses the listeners: each stored value is turned back into a progress with
     * valueToPercentageInRange, using the same bounds it was written with.
     */
    private fun fillData(){
        val position = mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getIndexColorShadow()
        // Highlights the colour index the controller reports and scrolls the list to it.
        colorShadowAdapter?.setIndexSelected1(position,false)
        recyclerViewListColorShadowTextSticker?.scrollToPosition(position)
        val progressRadius = AppUtil.valueToPercentageInRange(mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getRadiusShadow(), ItemSticker.MIN_BLUR_RADIUS, ItemSticker.MAX_BLUR_RADIUS)
        seekBarRadiusShadowTextSticker?.progress = progressRadius
        val progressDx = AppUtil.valueToPercentageInRange(mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getDeviationXShadow(), ItemSticker.MIN_BLUR_RADIUS, ItemSticker.MAX_BLUR_RADIUS)
        seekBarDxShadowTextSticker?.progress = progressDx
        val progressDy = AppUtil.valueToPercentageInRange(mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getDeviationYShadow(), ItemSticker.MIN_BLUR_RADIUS, ItemSticker.MAX_BLUR_RADIUS)
        Log.d(tag, "seekBarDYShadowTextSticker A value = "+mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getDeviationYShadow()+" progress = "+progressDy)
        // Set last, so if this progress changes, the vertical bar's listener fires after the other
        // two.
        seekBarDYShadowTextSticker?.progress = progressDy
    }


}
