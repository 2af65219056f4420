/*
 * Popup that lists GPUImage filters for the current timeline photo, renders the picked one onto it
 * and lets a seek bar tune its strength. show() runs fillData(), which re-reads the photo
 * controller, builds the filter list and the horizontal item list, and loads the photo's input
 * bitmap into a fresh GPUImage. Tapping an item calls applyFilter, which creates the filter,
 * rebuilds the adjuster in switchFilterTo and sets the seek bar. Both seek bar moves and
 * applyFilter end in resetView, which writes the filtered bitmap, filter, position and progress
 * back to the photo and redraws; item 0 clears the filter instead.
 */
package g3.version2.editor

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUIFilter
import g3.version2.WidthHeight
import g3.version2.filter.FilterAdapter
import g3.version2.filter.GPUImageFilterTools
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import lib.myfirebase.MyFirebase

class PopupEditorFilter(private val mainEditorActivity: MainEditorActivity, private val layoutParent: FrameLayout?,
                        private val idTitle: Int, private val idLayout: Int) : BaseUIFilter(mainEditorActivity, layoutParent, idTitle, idLayout) {

    val tag = "PopupEditorFilter"
    private var seekBarFilter: SeekBar? = null
    private var txtProgressSeekbar: TextView? = null
    private var recyclerViewFilter: RecyclerView? = null

    private var filterList: GPUImageFilterTools.FilterList? = null
    private var filterAdapter: FilterAdapter? = null
    private var gpuImage = GPUImage(mainEditorActivity)

    private var gPUImageFilterTools: GPUImageFilterTools? = null
    private var mFilterAdjuster: GPUImageFilterTools.FilterAdjuster? = null
    var filterCurrent: GPUImageFilter? = null
    /**
     * Filter instance the current adjuster was built for, compared by identity in switchFilterTo;
     * clearing it on item 0 makes the next pick rebuild the adjuster.
     */
    internal var filterTmp: GPUImageFilter? = null
    internal var llViewSeekbar: LinearLayout? = null
    private var widthHeightLayoutRecyclerView = WidthHeight(1, 1)
    /**
     * Read here and read again on each fillData, so every display works on the timeline's current
     * controller.
     */
    internal var controllerPhotos: ControllerPhotos? = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
    /**
     * Index of the last tapped item in filterList; 0 means no filter, and resetView and
     * onApplyForAll store or pass it on.
     */
    internal var position = 0
    private var cate = ""


    override fun onCreate() {
        seekBarFilter = layout?.findViewById(R.id.seekBarFilter)
        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)
        recyclerViewFilter = layout?.findViewById(R.id.recyclerViewFilter)
        btnApplyForAll = layout?.findViewById(R.id.btnApplyForAll)
        btnApply = layout?.findViewById(R.id.btnApply)
        llViewSeekbar = layout?.findViewById(R.id.llViewSeekbar)
        llViewSeekbar?.visibility = View.INVISIBLE
    }


    fun showDialog(cate: String = "") {
        show()
    }

    override fun show() {
        super.show()
        fillData()
    }

    /**
     * A new GPUImage on each show drops any filter left from the last display; the input bitmaps
     * are built before setImage because it reads bitmapInput.
     */
    override fun fillData() {
        controllerPhotos = mainEditorActivity.customTimelineVideo
                ?.managerPhotos?.controllerPhotos
        gpuImage = GPUImage(mainEditorActivity)
        gPUImageFilterTools = GPUImageFilterTools()
        filterList = gPUImageFilterTools?.initFilterType()
        initItemAdapter()
        filterAdapter?.notifyDataSetChanged()
        listenerSeekbar()
        controllerPhotos?.itemPhotoCurrent?.makeBitmapInput()
        controllerPhotos?.itemPhotoCurrent?.makeBitmapInputAdjust()
        gpuImage.setImage(controllerPhotos?.itemPhotoCurrent?.bitmapInput)
    }

    private fun listenerSeekbar() {
        seekBarFilter?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            // Also fires for the programmatic progress set in applyFilter, which is how a freshly
            // picked adjustable filter gets its first render.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mFilterAdjuster?.let {
                    it.adjust(progress)
                    txtProgressSeekbar?.text = "" + progress
                    controllerPhotos?.let {
                        if (it.itemPhotoCurrent != null) {
                            resetView()
                        }
                    }
                }
            }
        })
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        // Item 0 means no filter, so null goes to applyAllFilter with the current seek bar
        // progress.
        if (position == 0) filterCurrent = null
        controllerPhotos?.applyAllFilter(filterCurrent, position, seekBarFilter!!.progress)
    }

    private fun initItemAdapter() {
        // seven items across the list width minus 80dp, height 1.25 times the width
        AppUtil.getWidthHeightView(recyclerViewFilter!!) { w, height ->
            val ww = (w - AppUtil.dpToPx(80f, mainEditorActivity)) / 7
            // For example, a 1080 px wide list at density 3 loses 240 px, leaving 840 / 7 = 120 px
            // per item, 150 px high.
            widthHeightLayoutRecyclerView = WidthHeight(ww.toInt(), (ww * 1.25f).toInt())
            filterCurrent = null
            filterAdapter = FilterAdapter(widthHeightLayoutRecyclerView.width, widthHeightLayoutRecyclerView.height,
                    filterList!!.names) { pos ->
                position = pos
                // Item 0 wipes the filter and its saved position and progress from the photo,
                // redraws it unfiltered and hides the seek bar.
                if (pos == 0) {
                    filterCurrent = null
                    filterTmp = null
                    controllerPhotos?.itemPhotoCurrent?.gpuImageFilter = null
                    controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.gpuPosition = 0
                    controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.gpuProgress = 0
                    controllerPhotos?.itemPhotoCurrent?.makeBitmapDraw(true)
                    controllerPhotos?.refreshDraw()
                    llViewSeekbar!!.visibility = View.INVISIBLE
                } else {
                    applyFilter(pos)
                }
            }
            val linearLayoutManager = LinearLayoutManager(mainEditorActivity)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerViewFilter?.layoutManager = linearLayoutManager

            recyclerViewFilter?.adapter = filterAdapter

            // A photo that already has a filter gets its saved item shown as selected again.
            if (controllerPhotos?.itemPhotoCurrent?.gpuImageFilter != null) {
                filterAdapter?.setSelectPosition(controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.gpuPosition!!)
            }
        }
    }

    /**
     * Runs for every item except 0; it does nothing when no current photo exists, since the render
     * and the saved state both belong to that photo.
     */
    internal fun applyFilter(position: Int) {
        MyFirebase.sendEvent(mainEditorActivity, "APPLY_FILTER")
        if (controllerPhotos == null || controllerPhotos!!.itemPhotoCurrent == null)
            return
        filterCurrent = gPUImageFilterTools?.createFilterForType(mainEditorActivity,
                filterList!!.filters[position])
        gpuImage.setFilter(filterCurrent)
        switchFilterTo(filterCurrent)
        // A missing default falls back to 0.
        val progress = filterList?.defaultAdjusters?.get(position) ?: 0
        // An unchanged progress fires no seek bar callback.
        val unchanged = seekBarFilter?.progress == progress
        seekBarFilter?.progress = progress
        // A filter with no adjustable value gets no useful seek bar callback, so it is rendered
        // here directly; so is one whose default equals the current progress.
        if (mFilterAdjuster == null || !(mFilterAdjuster!!.canAdjust())) {
            resetView()
        } else if (unchanged) {
            mFilterAdjuster!!.adjust(progress)
            resetView()
        }

    }

    /**
     * The render starts from the image handed to gpuImage in fillData, not from bitmapInput, so
     * repeated seek bar moves replace the result instead of stacking the filter. Nothing happens
     * while no filter is picked.
     */
    private fun resetView() {
        if (filterCurrent != null) {
            controllerPhotos?.itemPhotoCurrent?.bitmapInput = gpuImage.bitmapWithFilterApplied
            controllerPhotos?.itemPhotoCurrent?.gpuImageFilter = filterCurrent!!
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.gpuPosition = position
            if (mFilterAdjuster == null || !(mFilterAdjuster!!.canAdjust())) {
                // A filter the seek bar cannot adjust stores its list default as its progress;
                // otherwise the seek bar value is stored.
                controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.gpuProgress = filterList?.defaultAdjusters!![position]
            } else {
                controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.gpuProgress = seekBarFilter!!.progress
            }
            controllerPhotos?.itemPhotoCurrent?.makeBitmapDraw(true)
            controllerPhotos?.refreshDraw()
        }

    }

    private fun switchFilterTo(filter: GPUImageFilter?) {
        // The adjuster is bound to one filter instance, so it and the seek bar visibility are
        // rebuilt whenever a new filter is picked, even one of the same class.
        if (filterTmp !== filter) {
            filterTmp = filter
            // The adjuster comes from the tools instance created in fillData, so fillData has to
            // run before any filter is picked.
            mFilterAdjuster = gPUImageFilterTools?.FilterAdjuster(filter)
            if (mFilterAdjuster!!.canAdjust()) {
                llViewSeekbar!!.visibility = View.VISIBLE
            } else {
                llViewSeekbar!!.visibility = View.INVISIBLE
            }
        }
    }

    fun setCate(cate: String) {
        this.cate = cate
    }

}
