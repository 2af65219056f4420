/*
 * Runs the overlay editor panel, which applies a chosen overlay image to the timeline's photos. On
 * first show it inflates the panel, fetches the preset library, and fills a category strip and an
 * overlay strip from it. Picking an overlay downloads its image with Glide, caches the bitmap in
 * bitmapPoolPro under its link, and stores the item in itemOverlayData, which is pushed onto the
 * current photo for a live redraw. The blend-mode buttons and the seek bar change modeDraw and
 * alpha on that same itemOverlayData and redraw again. Back, Apply, Apply-for-all and
 * isBackContinue each hide the panel and apply itemOverlayData to every photo.
 */
package g3.version2.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.version2.WidthHeight
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.PresetLibraryModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.preset.TitleLibraryPresetAdapter
import g3.videoeditor.util.BitmapPoolPro

import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewAlphaNotOther
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

import mylibsutil.util.T

/**
 * Implements its own click, attach, layout and seek-bar listener interfaces, so this one instance
 * is registered on all of its views.
 */
class EditorOverlay(val mainEditorActivity: MainEditorActivity) : OnCustomClickListener,
    View.OnAttachStateChangeListener,
    View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener {

    var txtTitle: TextView? = null
    var btnBack: LinearLayout? = null
    var btnApply: LinearLayout? = null
    var btnApplyForAll: LinearLayout? = null
    var layoutEditorOverlay: LinearLayout? = null
    var apiFactory: APIFactory? = null
    var presetLibraryModel: PresetLibraryModel? = null
    var editorOverlayAdapter: EditorOverlayAdapter? = null
    var titleLibraryPresetAdapter: TitleLibraryPresetAdapter? = null
    /**
     * The overlay being edited, or null for none; the mode buttons and seek bar write into it, and
     * it is what gets pushed to the current photo and, on closing, to every photo.
     */
    var itemOverlayData: ItemOverlayData? = null

    // btn mode draw
    var modeSelected: TextView? = null
    var btnModeScreen: TextView? = null
    var btnModeLight: TextView? = null
    var btnModeOverlay: TextView? = null
    var btnModeDarken: TextView? = null
    var btnModeMultiply: TextView? = null
    var btnModeAdd: TextView? = null

    // seekbar
    var seekBar: SeekBar? = null
    var txtProgressSeekbar: TextView? = null
    /**
     * True only while the user drags the seek bar, so that setting progress from code only updates
     * the label and does not write alpha.
     */
    var isStartTrackingTouch = false

    // recyclerView
    var recyclerViewOverlay: RecyclerView? = null
    var recyclerViewCate: RecyclerView? = null
    var layoutListButtonModeDraw: LinearLayout? = null

    /**
     * Link of the loaded overlay bitmap and its key in bitmapPoolPro; it is reset to empty when
     * the "none" entry is picked.
     */
    var linkCurrent = ""
    /**
     * Starts as a 1x1 placeholder until onLayoutChange measures the overlay strip.
     */
    var widthHeightItemOverlay = WidthHeight(width = 1, height = 1)
    /**
     * Set on the first layout of the overlay strip so item sizes are computed only once.
     */
    private var isOnLayoutChangeOfRecyclerViewOverlay = false
    val tag = "EditorOverlay"

    /**
     * Looked up when the object is built, so the activity's content must already contain this
     * container.
     */
    var layoutParentForDetailFunction: FrameLayout? =
        mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction)
    var bitmapOverlayCurrent: Bitmap? = null
    var bitmapResourceOverlay: Bitmap? = null

    /**
     * Holds the downloaded overlay bitmaps keyed by their link.
     */
    var bitmapPoolPro: BitmapPoolPro? = BitmapPoolPro()

    /**
     * Last category index; autoScrollPositionTitle compares against it to tell whether the user
     * moved forward or back.
     */
    private var positionState = 0
    /**
     * Set by any scroll of the overlay strip and cleared by a category tap; while false, category
     * changes from the overlay adapter only update positionState and leave the category strip
     * where it is.
     */
    var isRecyclerViewOverlayScroll = false

    /**
     * The first call inflates the panel and fetches the data asynchronously. Later calls show it
     * again, and then either retry the fetch if no library is loaded yet or reload the current
     * photo's state. cate is kept in mCurrentCate and applied by selectCate after the data is
     * filled in.
     */
    fun show(cate:String = "") {
        this.mCurrentCate = cate
        if (layoutEditorOverlay == null) {
            initLayoutEditorOverlay()
        } else {
            layoutEditorOverlay?.visibility = View.VISIBLE
            if (presetLibraryModel == null) {
                fetchDataFromUrl(this::onFetchSuccess)
            } else {
                fillDataToView()
            }
        }
    }

    private var mCurrentCate = ""

    /**
     * Inflation runs in a GlobalScope coroutine, and the view lookup and attaching run on the UI
     * thread. The empty click listener makes the panel consume taps so they do not reach views
     * underneath. The fetch is started from the coroutine right after the UI work is posted, not
     * after it has run.
     */
    private fun initLayoutEditorOverlay() {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            layoutEditorOverlay = View.inflate(
                mainEditorActivity,
                R.layout.layout_editor_overlay,
                null
            ) as LinearLayout?
            layoutEditorOverlay?.setOnClickListener { }
            layoutEditorOverlay?.addOnAttachStateChangeListener(this@EditorOverlay)
            mainEditorActivity.runOnUiThread {
                findViewById()
                layoutParentForDetailFunction?.addView(layoutEditorOverlay)
                layoutParentForDetailFunction?.requestLayout()
                layoutParentForDetailFunction?.invalidate()
            }
            fetchDataFromUrl(this@EditorOverlay::onFetchSuccess)
        }
    }

    /**
     * Each adapter is built only once. The title adapter is built first because
     * initEditorOverlayAdapter ends in fillDataToView, which selects a category in it.
     */
    private fun onFetchSuccess(){
        mainEditorActivity.runOnUiThread {
            if (titleLibraryPresetAdapter == null) {
                initAdapterTitle()
            }
            if (editorOverlayAdapter == null) {
                initEditorOverlayAdapter()
            }
        }
    }

    /**
     * The !! calls require the layout to contain every one of these buttons. The mode list, seek
     * bar and label start hidden and are shown once an overlay is picked or restored.
     */
    private fun findViewById() {
        btnBack = layoutEditorOverlay?.findViewById(videotogif.gifconverter.R.id.btnBack)
        setOnCustomTouchViewScaleNotOther(btnBack!!, this)
        btnApplyForAll = layoutEditorOverlay?.findViewById(R.id.btnApplyForAll)
        setOnCustomTouchViewAlphaNotOther(btnApplyForAll!!, this)
        btnApply = layoutEditorOverlay?.findViewById(R.id.btnApply)
        setOnCustomTouchViewScaleNotOther(btnApply!!, this)
        txtTitle = layoutEditorOverlay?.findViewById(g3.module.pickimage.R.id.txtTitle)
        txtTitle?.post {
            txtTitle?.text = mainEditorActivity.resources.getString(R.string.txt_editor_overlay)
        }

        recyclerViewCate = layoutEditorOverlay?.findViewById(R.id.recyclerViewCate)
        recyclerViewOverlay = layoutEditorOverlay?.findViewById(R.id.recyclerViewOverlay)

        btnModeScreen = layoutEditorOverlay?.findViewById(R.id.btnModeScreen)
        setOnCustomTouchViewScaleNotOther(btnModeScreen!!, this)

        btnModeLight = layoutEditorOverlay?.findViewById(R.id.btnModeLight)
        setOnCustomTouchViewScaleNotOther(btnModeLight!!, this)

        btnModeOverlay = layoutEditorOverlay?.findViewById(R.id.btnModeOverlay)
        setOnCustomTouchViewScaleNotOther(btnModeOverlay!!, this)

        btnModeDarken = layoutEditorOverlay?.findViewById(R.id.btnModeDarken)
        setOnCustomTouchViewScaleNotOther(btnModeDarken!!, this)

        btnModeMultiply = layoutEditorOverlay?.findViewById(R.id.btnModeMultiply)
        setOnCustomTouchViewScaleNotOther(btnModeMultiply!!, this)

        btnModeAdd = layoutEditorOverlay?.findViewById(R.id.btnModeAdd)
        setOnCustomTouchViewScaleNotOther(btnModeAdd!!, this)

        layoutListButtonModeDraw = layoutEditorOverlay?.findViewById(R.id.layoutListButtonModeDraw)
        layoutListButtonModeDraw?.visibility = View.GONE

        // seekbar
        seekBar = layoutEditorOverlay?.findViewById(videotogif.gifconverter.R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        seekBar?.visibility = View.GONE

        txtProgressSeekbar = layoutEditorOverlay?.findViewById(R.id.txtProgressSeekbar)
        txtProgressSeekbar?.visibility = View.GONE
    }

    /**
     * On success it stores the library and runs function. On failure it shows a toast and hides
     * the panel, leaving presetLibraryModel null so that the next show fetches again.
     */
    private fun fetchDataFromUrl(function: () -> Unit) {
        mainEditorActivity.showLoading()
        apiFactory = APIFactory(mainEditorActivity)
        apiFactory?.getLibraryPreset({
            presetLibraryModel = it
            Log.d(tag, "presetLibraryModel = $presetLibraryModel")
            mainEditorActivity.hideLoading()
            function()
        }, {
            T.show(R.string.download_fail)
            mainEditorActivity.hideLoading()
            hide()
        })
    }

    /**
     * Needs presetLibraryModel to be loaded, because of the !! below.
     */
    private fun initEditorOverlayAdapter() {
        editorOverlayAdapter =
            presetLibraryModel?.let {
                EditorOverlayAdapter(mainEditorActivity, it, widthHeightItemOverlay)
            }!!
        editorOverlayAdapter?.setOnItemClick(object :
            OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Position 0 is the "no overlay" entry. It drops the cached bitmap, clears the
                // current overlay on the photo through cancel, hides the controls, and clears the
                // selection with -1.
                if (position == 0) {
                    bitmapPoolPro?.removeOne(linkCurrent)
                    bitmapOverlayCurrent = null
                    linkCurrent = ""
                    cancel()
                    seekBar?.visibility = View.GONE
                    txtProgressSeekbar?.visibility = View.GONE
                    layoutListButtonModeDraw?.visibility = View.GONE
                    editorOverlayAdapter?.setIndexSelected1(-1, false)
                } else {
                    downloadFilter(position)
                }
            }
        })

        // Category count, used to limit how far the category strip is scrolled.
        val size = presetLibraryModel!!.listItemPresetLibraryModel!!.size
        // Fires when scrolling the overlay strip enters another category; the category strip
        // follows only if the overlay strip has actually been scrolled.
        editorOverlayAdapter?.onIndexCateChange = {
            if (recyclerViewCate != null) {
                if (isRecyclerViewOverlayScroll) {
                    titleLibraryPresetAdapter?.setIndexSelected1(it)
                    autoScrollPositionTitle(it, size, recyclerViewCate!!)
                } else {
                    positionState = it
                }
            }
        }

        recyclerViewOverlay?.adapter = editorOverlayAdapter
        recyclerViewOverlay?.layoutManager =
            LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        // The first layout of the strip gives its height, from which the item size is derived.
        recyclerViewOverlay?.addOnLayoutChangeListener(this)
        recyclerViewOverlay?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isRecyclerViewOverlayScroll = true
            }
        })
        fillDataToView()
    }

    /**
     * Restores the current photo's saved overlay by highlighting its category and item, scrolling
     * both strips to them and showing the controls. Without a saved overlay it selects the first
     * entries and hides the controls. selectCate runs even when there is no photo controller.
     */
    private fun fillDataToView() {
        val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
        if (controllerPhotos != null) {
            val itemData =
                controllerPhotos.itemPhotoCurrent?.itemPhotoData?.itemOverlayDataEditorOverlay
            if (itemData != null) {
                Log.d(tag, "itemData = $itemData")
                itemOverlayData = itemData
                titleLibraryPresetAdapter?.setIndexSelected1(itemData.indexCate)
                editorOverlayAdapter?.setIndexSelected1(itemData.positionInAdapter, false)
                recyclerViewCate?.scrollToPosition(itemData.indexCate)
                recyclerViewOverlay?.scrollToPosition(itemData.positionInAdapter)
                layoutListButtonModeDraw?.visibility = View.VISIBLE
                seekBar?.visibility = View.VISIBLE
                txtProgressSeekbar?.visibility = View.VISIBLE
            } else {
                titleLibraryPresetAdapter?.setIndexSelected1(0)
                editorOverlayAdapter?.setIndexSelected1(0, false)
                recyclerViewCate?.scrollToPosition(0)
                recyclerViewOverlay?.scrollToPosition(0)
                seekBar?.visibility = View.GONE
                txtProgressSeekbar?.visibility = View.GONE
                layoutListButtonModeDraw?.visibility = View.GONE
            }
            // Also called with null, which leaves the mode buttons and seek bar as they are.
            applyDefaultModeDraw(itemData)
        }
        selectCate(mCurrentCate)
    }

    /**
     * Moving forward scrolls to two past the category, unless it is among the last two; with size
     * 10, index 5 goes to 7 and index 8 goes to 8. Moving back or staying scrolls to one before;
     * index 5 goes to 4, and index 1 or 0 goes to 0.
     */
    private fun autoScrollPositionTitle(indexCate: Int, size: Int, recyclerView: RecyclerView) {
        if (indexCate > positionState) {
            if (indexCate < size - 2) {
                recyclerView.scrollToPosition(indexCate + 2)
            } else {
                recyclerView.scrollToPosition(indexCate)
            }
        } else {
            if (indexCate > 1) {
                recyclerView.scrollToPosition(indexCate - 1)
            } else {
                recyclerView.scrollToPosition(0)
            }
        }
        positionState = indexCate
    }

    /**
     * A category tap clears the scroll flag before scrolling the overlay strip, so the adapter's
     * category callback then only records the position.
     */
    private fun initAdapterTitle() {
        titleLibraryPresetAdapter =
            TitleLibraryPresetAdapter(
                mainEditorActivity,
                presetLibraryModel!!.listItemPresetLibraryModel!!
            )
        titleLibraryPresetAdapter?.onItemClick = (object :
            OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                isRecyclerViewOverlayScroll = false
                showCate(position)
            }
        })
        recyclerViewCate?.adapter = titleLibraryPresetAdapter
        recyclerViewCate?.layoutManager =
            LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Matches nameFolder against cate without regard to case, using the default locale. The first
     * match scrolls to it and clears mCurrentCate so the request is used once. An empty cate or no
     * match does nothing, and with no match mCurrentCate stays set.
     */
    private fun selectCate(cate: String) {
        Log.d("TTTT", "selectCate: cate = $cate")
        if (cate.isNotEmpty() && presetLibraryModel != null && presetLibraryModel!!.listItemPresetLibraryModel != null) {
            var i = 0
            presetLibraryModel!!.listItemPresetLibraryModel!!.forEach {
                if (it.nameFolder?.lowercase(Locale.getDefault()) == cate.lowercase(Locale.getDefault())) {
                    showCate(i)
                    mCurrentCate = ""
                    return
                }
                i++
            }
        }
    }

    /**
     * Finds the adapter index i of the first item in category position. If the adapter's current
     * category is before the target it scrolls to i + 2, otherwise to i - 1 (at least 0). With the
     * first item at 12, moving forward goes to 14 and moving back goes to 11. If no item has that
     * category, nothing scrolls.
     */
    private fun showCate(position: Int) {
        var i = 0
        editorOverlayAdapter?.listData?.forEach {
            if (it.indexCate == position) {
                if ((editorOverlayAdapter?.indexCate!!) < position) {
                    if (recyclerViewOverlay != null) {
                        recyclerViewOverlay?.scrollToPosition(i + 2)
                    }
                } else {
                    i--
                    if (i < 0) {
                        i = 0
                    }
                    recyclerViewOverlay?.scrollToPosition(i)
                }
                return
            }
            i++
        }
    }

    /**
     * Clears the overlay data first so that the redraw pushes null onto the current photo and
     * removes its overlay.
     */
    private fun cancel() {
        bitmapResourceOverlay = null
        itemOverlayData = null
        applyOverlayPreviewForItemPhoto()
    }

    /**
     * The three closing buttons hide the panel and apply the current overlay to every photo. The
     * mode buttons set modeDraw, which does nothing while no overlay is chosen, then redraw and
     * highlight the button. A null view throws at the !! below.
     */
    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        if (view == btnApplyForAll || view == btnBack || view == btnApply) {
            hide()
            applyAll()
        }

        view!!
        if (view is TextView) {
            when (view) {
                btnModeScreen -> {
                    itemOverlayData?.modeDraw = PorterDuff.Mode.SCREEN
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(view)
                }

                btnModeLight -> {
                    itemOverlayData?.modeDraw = PorterDuff.Mode.LIGHTEN
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(view)
                }

                btnModeOverlay -> {
                    itemOverlayData?.modeDraw = PorterDuff.Mode.OVERLAY
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(view)
                }

                btnModeDarken -> {
                    itemOverlayData?.modeDraw = PorterDuff.Mode.DARKEN
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(view)
                }

                btnModeMultiply -> {
                    itemOverlayData?.modeDraw = PorterDuff.Mode.MULTIPLY
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(view)
                }

                btnModeAdd -> {
                    itemOverlayData?.modeDraw = PorterDuff.Mode.ADD
                    applyOverlayPreviewForItemPhoto()
                    setSelectBgMode(view)
                }

                else -> {}
            }
        }
    }

    /**
     * Showing the controls here also reveals them when a saved mode is restored. The previous
     * button is reset only if it is a different view, so clicking the selected mode again keeps it
     * highlighted.
     */
    private fun setSelectBgMode(txtView: TextView) {
        layoutListButtonModeDraw?.visibility = View.VISIBLE
        seekBar?.visibility = View.VISIBLE
        txtProgressSeekbar?.visibility = View.VISIBLE

        txtView.setBackgroundResource(R.drawable.bg_item_mode_draw)
        txtView.alpha = 1F
        txtView.setTextColor(Color.parseColor("#FFFFFF"))

        modeSelected?.let {
            if (txtView.id != it.id) {
                it.setBackgroundResource(0)
                it.setTextColor(Color.parseColor("#959595"))
            }
        }

        modeSelected = txtView
    }

    /**
     * A null overlay or a mode without a button leaves the highlight unchanged. Progress is set
     * while isStartTrackingTouch is false, so onProgressChanged only updates the label.
     */
    private fun applyDefaultModeDraw(itemOverlayData: ItemOverlayData?) {
        when (itemOverlayData?.modeDraw) {
            PorterDuff.Mode.SCREEN -> {
                setSelectBgMode(btnModeScreen!!)
            }

            PorterDuff.Mode.LIGHTEN -> {
                setSelectBgMode(btnModeLight!!)
            }

            PorterDuff.Mode.OVERLAY -> {
                setSelectBgMode(btnModeOverlay!!)
            }

            PorterDuff.Mode.DARKEN -> {
                setSelectBgMode(btnModeDarken!!)
            }

            PorterDuff.Mode.MULTIPLY -> {
                setSelectBgMode(btnModeMultiply!!)
            }

            PorterDuff.Mode.ADD -> {
                setSelectBgMode(btnModeAdd!!)
            }

            else -> {}
        }

        if (itemOverlayData != null) {
            seekBar?.progress = itemOverlayData.alpha
        }
    }

    /**
     * Only hides the panel; the views and adapters stay attached, so show reuses them.
     */
    private fun hide() {
        layoutEditorOverlay?.visibility = View.GONE
    }

    override fun onViewAttachedToWindow(p0: View) {
    }

    override fun onViewDetachedFromWindow(p0: View) {
    }

    /**
     * Does nothing until the adapter exists. It first asks Glide for the cached file and blocks on
     * the future inside the coroutine, and any exception shows a toast and stops. An existing file
     * is decoded directly, and the result replaces the current bitmap only if decoding succeeds.
     * Otherwise the bitmap is loaded with the disk cache on and the memory cache skipped, and the
     * loading indicator stays up until that load finishes or fails.
     */
    fun downloadFilter(indexFilter: Int) {
        val editorOverlayAdapter = this.editorOverlayAdapter ?: return
        val link = editorOverlayAdapter.listData[indexFilter].link
        GlobalScope.launch {
            val future = Glide
                .with(mainEditorActivity)
                .asFile()
                .load(link)
                .submit()
            val file = try {
                future.get()
            } catch (e: Exception) {
                mainEditorActivity.runOnUiThread { T.show(R.string.download_fail) }
                return@launch
            }
            if (file.exists()) {
                val bitmap = BitmapFactory.decodeFile(file.path)
                if (bitmap != null) {
                    this@EditorOverlay.bitmapOverlayCurrent = bitmap
                    linkCurrent = link
                }
                onDownloadFilterSuccess(this@EditorOverlay.editorOverlayAdapter!!.listData[indexFilter])
            } else {
                mainEditorActivity.showLoading()
                Glide.with(mainEditorActivity)
                    .asBitmap()
                    .load(link)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            mainEditorActivity.hideLoading()
                            T.show(R.string.download_fail)
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            bitmapOverlayCurrent = resource
                            linkCurrent = link
                            onDownloadFilterSuccess(this@EditorOverlay.editorOverlayAdapter!!.listData[indexFilter])
                            mainEditorActivity.hideLoading()
                        }
                    })
            }
        }

    }

    /**
     * Caches the current bitmap under the item's link and makes the item the overlay being edited.
     * It then redraws the photo and restores that item's mode and alpha on the UI thread.
     */
    fun onDownloadFilterSuccess(itemOverlayData: ItemOverlayData) {
        if (bitmapOverlayCurrent != null){
            bitmapPoolPro?.putOne(itemOverlayData.link, bitmapOverlayCurrent!!)
        }
        this.itemOverlayData = itemOverlayData
        applyOverlayPreviewForItemPhoto()
        mainEditorActivity.runOnUiThread {
            applyDefaultModeDraw(itemOverlayData)
        }

    }

    /**
     * Sends the current overlay to the current photo, where null removes it, and redraws. The
     * refresh runs with updateIndexFrame set to false and then sets it back to true. With no
     * current photo nothing happens, and with no photo controller an error is logged.
     */
    private fun applyOverlayPreviewForItemPhoto() {
        MyFirebase.sendEvent(mainEditorActivity, "APPLY_OVERLAY")
        val controllerPhotos =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
        if (controllerPhotos != null) {
            if (controllerPhotos.itemPhotoCurrent != null) {
                controllerPhotos.itemPhotoCurrent?.setOverlay(this@EditorOverlay.itemOverlayData)
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).updateIndexFrame =
                    false
                mainEditorActivity.refreshDraw()
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).updateIndexFrame =
                    true
            }
        } else {
            Log.e(tag, "applyOverlayPreviewForItemPhoto controllerPhotos = null")
        }
    }

    /**
     * On the first layout of the overlay strip, item height is the strip height and width is four
     * fifths of it with integer division; for example, 203 gives 162. The adapter is then rebound
     * and the saved position, or 0, is selected again.
     */
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (view?.id == recyclerViewOverlay?.id && !isOnLayoutChangeOfRecyclerViewOverlay) {
            isOnLayoutChangeOfRecyclerViewOverlay = true
            val height = bottom - top
            val width = (height * 4 / 5)
            Log.d(tag, "width = $width \t height = $height")
            widthHeightItemOverlay = WidthHeight(width = width, height = height)
            editorOverlayAdapter?.widthHeightItemOverlay = widthHeightItemOverlay
            editorOverlayAdapter?.notifyDataSetChanged()
            editorOverlayAdapter?.setIndexSelected1(itemOverlayData?.positionInAdapter ?: 0, false)
        }
    }

    /**
     * The label always mirrors the progress. Alpha is written and the photo redrawn only during a
     * user drag and only when an overlay is chosen.
     */
    override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
        if (txtProgressSeekbar != null) {
            txtProgressSeekbar?.text = seekBar!!.progress.toString()
        }
        if (isStartTrackingTouch) {
            if (itemOverlayData != null) {
                this.itemOverlayData?.alpha = seekBar!!.progress
                applyOverlayPreviewForItemPhoto()
            }
        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
        isStartTrackingTouch = true
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        isStartTrackingTouch = false
    }

    /**
     * Returns false when the back press was used to hide the open panel and apply the overlay to
     * all photos, and true otherwise so that the caller goes on with its own back handling.
     */
    fun isBackContinue(): Boolean {
        if (isShowView()) {
            hide()
            applyAll()
            return false
        }
        return true
    }

    /**
     * Passes the current overlay, which may be null, to every photo.
     */
    private fun applyAll() {
        mainEditorActivity
            .customTimelineVideo?.managerPhotos?.controllerPhotos?.applyOverlayForAllItemPhoto(
                this.itemOverlayData
            )
    }

    /**
     * False until the asynchronous inflation has finished, and afterwards true only while the
     * panel is visible.
     */
    fun isShowView(): Boolean {
        return layoutEditorOverlay != null && layoutEditorOverlay?.visibility == View.VISIBLE
    }
}
