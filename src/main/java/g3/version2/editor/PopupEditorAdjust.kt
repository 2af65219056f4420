/*
 * Drives the adjustment panel for the current photo: eleven integer settings share one SeekBar,
 * and currentActionSelect chooses which setting it edits. Each user drag writes the selected
 * value, rebuilds a GPUImage filter group over the photo's input bitmap and redraws. fillData
 * loads the photo's stored ObjDataAdjust values, keeps them as the undo floor and prepares a
 * GPUImage on the UI thread. onCreate must run first, because it finds the views and wires the
 * buttons and seekbar listener that later calls dereference with !!. Each seekbar release appends
 * a full snapshot to the photo's undo list, and undo, redo and reset replay snapshots through
 * processDataUndoRedo; the companion applyFilterToImage renders a stored ObjDataAdjust onto any
 * bitmap without touching the panel.
 */
package g3.version2.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUIFilter
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.adjust.ObjDataAdjust
import g3.videoeditor.adjust.OnChangeAdjustment
import g3.videoeditor.adjust.UndoRedoAdjustModel
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * The live values sit in this popup's own fields and are mirrored into the current photo's
 * ObjDataAdjust on every apply. The undo and redo lists live on that ObjDataAdjust, not on this
 * popup.
 */
class PopupEditorAdjust(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUIFilter(mainEditorActivity, layoutParent, idTitle, idLayout) {

    /**
     * Only fillWidthItem logs with this tag; the other log calls in this class use the literal
     * "TAG".
     */
    val tag = "PopupEditorAdjust"

    /**
     * scrollView moves this view so that a selected control button is brought into view after
     * undo, redo or fillData.
     */
    private var adjustHorizontalScrollView: HorizontalScrollView? = null
    /**
     * Undo and redo buttons stay clickable at all times; setVisibleUndoRedo only dims them, and
     * getUnDo and getRedo check the lists again themselves.
     */
    private var btnAdjustLayoutUndo: FrameLayout? = null
    private var btnAdjustLayoutRedo: FrameLayout? = null
    /**
     * One SeekBar serves all eleven settings, and its progress means whichever setting
     * currentActionSelect names. Setting progress from code reaches the listener with fromUser
     * false, which the listener ignores, so switching controls never overwrites a value.
     */
    private var mSeekBar: SeekBar? = null
    /**
     * Shows the seekbar's number: control switches set it directly, and during drags the default
     * onProgressChanged callback copies the progress into it.
     */
    var txtProgressSeekbar: TextView? = null

    /**
     * One button per setting, each of which selects its setting for the seekbar;
     * btnResetAdjustAdjust instead reverts to the snapshot taken by fillData.
     */
    private var btnLayoutBrightness: LinearLayout? = null
    private var btnResetAdjustAdjust: LinearLayout? = null
    private var btnLayoutContrast: LinearLayout? = null
    private var btnLayoutHue: LinearLayout? = null
    private var btnLayoutSaturation: LinearLayout? = null
    private var btnLayoutSharpen: LinearLayout? = null
    private var btnLayoutExposure: LinearLayout? = null
    private var btnLayoutVignette: LinearLayout? = null
    private var btnLayoutFade: LinearLayout? = null
    private var btnLayoutShadow: LinearLayout? = null
    private var btnLayoutHighlight: LinearLayout? = null
    private var btnLayoutTemp: LinearLayout? = null
    /**
     * The button tinted as selected last; setAlphaBtnSelect un-tints it when another is chosen,
     * and it is null before the first selection.
     */
    var btnSelectOld: LinearLayout? = null


    /**
     * Live values in seekbar units, one per setting. The starting values here are overwritten by
     * fillData from the photo's stored data, and every instance apply copies them back into that
     * data.
     */
    var mCurrentBrightnessFilter = 50 // ban đầu 50%
    var mCurrentContrastFilter = 50 // ban đầu 50%
    var mCurrentHueFilter = 0
    var mCurrentSaturationFilter = 50 // ban đầu 50%
    var mCurrentSharpenFilter = 50 // ban đầu 50%
    var mCurrentExposureFilter = 50 // ban đầu 50%
    var mCurrentVignetteFilter = 100 // ban đầu 100%
    var mCurrentFadeFilters = 0 // ban đầu 0%
    var mCurrentShadowFilter = 0 // ban đầu 0%
    var mCurrentHighlightFilter = 100
    var mCurrentTempFilter = 50


    /**
     * These filter objects are reused by every instance apply; only their parameters change, so
     * listGPUImageFilter can be filled once and the same objects regrouped each time.
     */
    val mGPUImageBrightnessFilter = GPUImageBrightnessFilter()
    val mGPUImageContrastFilter = GPUImageContrastFilter()
    val mGPUImageHueFilter = GPUImageHueFilter(0f)
    val mGPUImageSaturationFilter = GPUImageSaturationFilter()
    val mGPUImageSharpenFilter = GPUImageSharpenFilter()
    val mGPUImageExposureFilter = GPUImageExposureFilter()
    /**
     * Built with center (0.5, 0.5), a black color, start 0 and end 1; only the start value is
     * later driven by the vignette setting.
     */
    val mGPUImageVignetteFilter = GPUImageVignetteFilter(
        PointF(0.5f, 0.5f),
        floatArrayOf(0.0f, 0.0f, 0.0f),
        0f,
        1f
    )
    val mGPUImageMonochromeFilter = GPUImageMonochromeFilter()
    /**
     * One filter carries both the shadow and the highlight settings, which is why eleven settings
     * need only ten filters.
     */
    val mGPUImageHighlightShadowFilter = GPUImageHighlightShadowFilter()
    val mGPUImageWhiteBalanceFilter = GPUImageWhiteBalanceFilter()

    /**
     * These hex strings are parsed with Color.parseColor each time setAlphaBtnSelect runs; the
     * icon colors tint the ImageView and the text colors recolor the label.
     */
    val colorBgIconFilterSelect = "#50B7FF"
    val colorBgIconFilterUnSelect = "#959595"

    val colorBgTextSelect = "#ffffff"
    val colorBgTextUnSelect = "#959595"

    /**
     * Empty until the first instance apply fills it. Its order, brightness through white balance,
     * matches the companion version, and a GPUImageFilterGroup runs its filters in list order, so
     * reordering here changes the rendered image.
     */
    private var listGPUImageFilter = arrayListOf<GPUImageFilter>()

    /**
     * The snapshot fillData takes from the photo's stored values. Undoing down to an empty list
     * and resetting both dereference it with !!, so those paths rely on fillData having found a
     * photo at least once.
     */
    private var mAdjustModelDefault: UndoRedoAdjustModel? = null

    /**
     * Zero means no setting is selected. In that state drags still reapply the filters but change
     * no value, and releases record no undo entry.
     */
    private var currentActionSelect = 0
    private var layoutButtonAdjustAdjust: LinearLayout? = null

    /**
     * onCreate installs a default listener here; setOnChangeAdjustment can replace it, but only
     * after onCreate, which would otherwise overwrite it.
     */
    private var mOnChangeAdjustment: OnChangeAdjustment? = null
    /**
     * Created by each fillData with the current photo's bitmapInput as its source, and null until
     * that UI-thread block has run.
     */
    private var gpuImage: GPUImage?=null

    companion object {
        /**
         * Ids 1 to 11 select the setting the seekbar edits and are stored in undo snapshots; 0 is
         * kept for no selection.
         */
        const val ACTION_BRIGHTNESS = 1
        const val ACTION_CONTRAST = 2
        const val ACTION_HUE = 3
        const val ACTION_SATURATION = 4
        const val ACTION_SHARPEN = 5
        const val ACTION_EXPOSURE = 6
        const val ACTION_VIGNETTE = 7
        const val ACTION_FADE = 8
        const val ACTION_SHADOW = 9
        const val ACTION_HIGHLIGHT = 10
        const val ACTION_TEMP = 11

        /**
         * Renders a stored ObjDataAdjust onto the given bitmap with its own fresh filters and
         * GPUImage, independent of any popup's fields. It returns the filtered bitmap, or null if
         * any step throws.
         */
        fun applyFilterToImage(context: Context, objDataAdjust: ObjDataAdjust, bitmap: Bitmap): Bitmap? {
            try {
                // New filter objects per call, so this shares no filter state with a popup
                // instance or with other calls.
                val mGPUImageBrightnessFilter = GPUImageBrightnessFilter()
                val mGPUImageContrastFilter = GPUImageContrastFilter()
                val mGPUImageHueFilter = GPUImageHueFilter(0f)
                val mGPUImageSaturationFilter = GPUImageSaturationFilter()
                val mGPUImageSharpenFilter = GPUImageSharpenFilter()
                val mGPUImageExposureFilter = GPUImageExposureFilter()
                val mGPUImageVignetteFilter = GPUImageVignetteFilter(
                    PointF(
                        0.5f,
                        0.5f
                    ),
                    floatArrayOf(0.0f, 0.0f, 0.0f),
                    0f,
                    1f
                )
                val mGPUImageMonochromeFilter = GPUImageMonochromeFilter()
                val mGPUImageHighlightShadowFilter = GPUImageHighlightShadowFilter()
                val mGPUImageWhiteBalanceFilter = GPUImageWhiteBalanceFilter()

                val listGPUImageFilter = arrayListOf<GPUImageFilter>()

                listGPUImageFilter.add(mGPUImageBrightnessFilter)
                listGPUImageFilter.add(mGPUImageContrastFilter)
                listGPUImageFilter.add(mGPUImageHueFilter)
                listGPUImageFilter.add(mGPUImageSaturationFilter)
                listGPUImageFilter.add(mGPUImageSharpenFilter)
                listGPUImageFilter.add(mGPUImageExposureFilter)
                listGPUImageFilter.add(mGPUImageVignetteFilter)
                listGPUImageFilter.add(mGPUImageMonochromeFilter)
                listGPUImageFilter.add(mGPUImageHighlightShadowFilter)
                listGPUImageFilter.add(mGPUImageWhiteBalanceFilter)

                // Values go in unclamped here, whereas the instance applyFilterToImage first
                // limits brightness to 15..85, contrast to at least 15 and exposure to 10..90. A
                // stored brightness of 5 is therefore rendered differently by the two paths.
                mGPUImageBrightnessFilter.setBrightness(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentBrightnessFilter,
                        -1.0f,
                        1.0f,
                        true
                    )
                )
                mGPUImageContrastFilter.setContrast(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentContrastFilter,
                        0.0f,
                        2.0f,
                        true
                    )
                )
                mGPUImageHueFilter.setHue(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentHueFilter,
                        0.0f,
                        360.0f,
                        true
                    )
                )
                mGPUImageSaturationFilter.setSaturation(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentSaturationFilter,
                        0.0f,
                        2.0f,
                        true
                    )
                )
                mGPUImageSharpenFilter.setSharpness(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentSharpenFilter,
                        -4.0f,
                        4.0f,
                        true
                    )
                )
                mGPUImageExposureFilter.setExposure(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentExposureFilter,
                        -4.0f,
                        4.0f,
                        true
                    )
                )
                mGPUImageVignetteFilter.setVignetteStart(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentVignetteFilter,
                        0.0f,
                        1.0f,
                        true
                    )
                )
                mGPUImageMonochromeFilter.setIntensity(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentFadeFilters,
                        0.0f,
                        1.0f,
                        true
                    )
                )
                // Shadow and highlight both set parameters on the same filter object, so they take
                // effect together in one pass.
                mGPUImageHighlightShadowFilter.setShadows(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentShadowFilter,
                        0.0f,
                        1.0f,
                        true
                    )
                )
                mGPUImageHighlightShadowFilter.setHighlights(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentHighlightFilter,
                        0.0f,
                        1.0f,
                        true
                    )
                )
                mGPUImageWhiteBalanceFilter.setTemperature(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentTempFilter,
                        2000.0f,
                        8000.0f,
                        true
                    )
                )

                // The group runs the ten filters in the order they were added, and the GPUImage
                // takes the caller's bitmap as its image.
                val mGPUImageFilterGroup = GPUImageFilterGroup(listGPUImageFilter)
                val gpuImage = GPUImage(context)
                gpuImage.setImage(bitmap)
                gpuImage.setFilter(mGPUImageFilterGroup)


                // The rendered result comes back from GPUImage; the input bitmap is passed only to
                // setImage.
                return gpuImage.bitmapWithFilterApplied

            } catch (e: Exception) {
                // Any exception while building or rendering is swallowed and turned into null, so
                // callers must handle a null bitmap.
                return null
            }
        }
    }

    /**
     * Order matters here: the view lookups must come first, because onClickListAdjust and
     * listenerProgress both dereference the found views with !!.
     */
    override fun onCreate() {
        mSeekBar = layout?.findViewById<SeekBar>(videotogif.gifconverter.R.id.seekBar)
        txtProgressSeekbar = layout?.findViewById<TextView>(R.id.txtProgressSeekbar)
        // btnApplyForAll is not declared in this class; it is inherited from BaseUIFilter.
        btnApplyForAll = layout?.findViewById<LinearLayout>(R.id.btnApplyForAll)

        adjustHorizontalScrollView =
            layout?.findViewById<HorizontalScrollView>(R.id.adjustHorizontalScrollView)
        btnAdjustLayoutUndo = layout?.findViewById<FrameLayout>(R.id.btnAdjustLayoutUndo)
        btnAdjustLayoutRedo = layout?.findViewById<FrameLayout>(R.id.btnAdjustLayoutRedo)

        btnLayoutBrightness = layout?.findViewById<LinearLayout>(R.id.btnLayoutBrightness)
        btnResetAdjustAdjust = layout?.findViewById<LinearLayout>(R.id.btnResetAdjustAdjust)
        btnLayoutContrast = layout?.findViewById<LinearLayout>(R.id.btnLayoutContrast)
        btnLayoutHue = layout?.findViewById<LinearLayout>(R.id.btnLayoutHue)
        btnLayoutSaturation = layout?.findViewById<LinearLayout>(R.id.btnLayoutSaturation)
        btnLayoutSharpen = layout?.findViewById<LinearLayout>(R.id.btnLayoutSharpen)
        btnLayoutExposure = layout?.findViewById<LinearLayout>(R.id.btnLayoutExposure)
        btnLayoutVignette = layout?.findViewById<LinearLayout>(R.id.btnLayoutVignette)
        btnLayoutFade = layout?.findViewById<LinearLayout>(R.id.btnLayoutFade)
        btnLayoutShadow = layout?.findViewById<LinearLayout>(R.id.btnLayoutShadow)
        btnLayoutHighlight = layout?.findViewById<LinearLayout>(R.id.btnLayoutHighlight)
        btnLayoutTemp = layout?.findViewById<LinearLayout>(R.id.btnLayoutTemp)

        // Also selects brightness and sets the seekbar to its starting value before any photo data
        // has been loaded.
        onClickListAdjust()

        // listen seekbar
        listenerProgress()

        // The default listener. onProgressChanged mirrors the seekbar into the label, and onReset
        // rebuilds the photo's adjustment data; the remaining callbacks do nothing.
        mOnChangeAdjustment = object : OnChangeAdjustment {
            override fun onProgressChanged() {
                if (mSeekBar != null && txtProgressSeekbar != null) {
                    txtProgressSeekbar?.text = mSeekBar!!.progress.toString()
                }
            }

            override fun onUndoRedo() {
            }

            // Replaces the photo's whole ObjDataAdjust, including the undo and redo lists held on
            // the old object, then rebuilds the draw bitmap and refreshes the controller. With no
            // controller it does nothing.
            override fun onReset() {
                val controllerPhotos =
                    mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
                        ?: return
                controllerPhotos.itemPhotoCurrent?.itemPhotoData?.objDataAdjust = ObjDataAdjust()
                controllerPhotos.itemPhotoCurrent?.makeBitmapDraw()
                controllerPhotos.refreshDraw()

            }

            override fun onStartTrackingTouch() {
            }

            override fun onStopTrackingTouch() {
            }

        }

        // The row whose children fillWidthItem later equalizes.
        layoutButtonAdjustAdjust =
            layout?.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust)!!

    }

    /**
     * Each time the panel is shown it reloads from the current photo first, then equalizes the
     * button widths.
     */
    override fun show() {
        super.show()

        fillData()
        fillWidthItem()

    }

    /**
     * The snapshot below holds the photo's stored values as this fill loads them, with brightness
     * selected. Undoing past the last entry and resetting both
     * fall back to this snapshot. Without a current photo nothing here runs, and the controls keep
     * their old values.
     */
    override fun fillData() {
        val objDataAdjust =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                ?: return

        // lưu lại giá trị mặc định để reset undo redo
        mAdjustModelDefault = UndoRedoAdjustModel(
            mCurrentBrightnessFilter = objDataAdjust.mCurrentBrightnessFilter, mCurrentContrastFilter = objDataAdjust.mCurrentContrastFilter,
            mCurrentHueFilter = objDataAdjust.mCurrentHueFilter, mCurrentSaturationFilter = objDataAdjust.mCurrentSaturationFilter,
            mCurrentSharpenFilter = objDataAdjust.mCurrentSharpenFilter, mCurrentExposureFilter = objDataAdjust.mCurrentExposureFilter,
            mCurrentVignetteFilter = objDataAdjust.mCurrentVignetteFilter, mCurrentFadeFilters = objDataAdjust.mCurrentFadeFilters,
            mCurrentShadowFilter = objDataAdjust.mCurrentShadowFilter, mCurrentHighlightFilter = objDataAdjust.mCurrentHighlightFilter,
            mCurrentTempFilter = objDataAdjust.mCurrentTempFilter, ACTION_BRIGHTNESS
        )

        mCurrentBrightnessFilter = objDataAdjust.mCurrentBrightnessFilter
        mCurrentContrastFilter = objDataAdjust.mCurrentContrastFilter
        mCurrentHueFilter = objDataAdjust.mCurrentHueFilter
        mCurrentSaturationFilter = objDataAdjust.mCurrentSaturationFilter
        mCurrentSharpenFilter = objDataAdjust.mCurrentSharpenFilter
        mCurrentExposureFilter = objDataAdjust.mCurrentExposureFilter
        mCurrentVignetteFilter = objDataAdjust.mCurrentVignetteFilter
        mCurrentFadeFilters = objDataAdjust.mCurrentFadeFilters
        mCurrentShadowFilter = objDataAdjust.mCurrentShadowFilter
        mCurrentHighlightFilter = objDataAdjust.mCurrentHighlightFilter
        mCurrentTempFilter = objDataAdjust.mCurrentTempFilter

        setVisibleUndoRedo()

        // Brightness is selected on every load. The seekbar change made here is programmatic, so
        // the listener does not write it back into any value.
        currentActionSelect = ACTION_BRIGHTNESS
        mSeekBar!!.progress = mCurrentBrightnessFilter
        txtProgressSeekbar?.text = mCurrentBrightnessFilter.toString()
        setAlphaBtnSelect(btnLayoutBrightness!!)
        scrollView(btnLayoutBrightness!!)

        // The coroutine only posts the block below to the UI thread through runOnUiThread and then
        // calls hideLoading; all GPUImage and photo work happens inside that block.
        mainEditorActivity.showLoading(true)

        GlobalScope.launch {
            mainEditorActivity.runOnUiThread(Runnable {
                val itemPhotoCurrent =
                    mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
                        ?: return@Runnable

                // bitmapInput is read right after these calls and dereferenced with !!, so they
                // must leave it set.
                itemPhotoCurrent.makeBitmapInput()
                itemPhotoCurrent.makeBitmapInputFilter()

                // A new GPUImage per load takes the freshly rebuilt bitmapInput as its source.
                // Later applies assign their output to the photo's bitmapInput field, but this
                // GPUImage keeps the bitmap given to setImage, so edits never stack on earlier
                // output.
                gpuImage=GPUImage(mainEditorActivity)
                gpuImage?.setImage(itemPhotoCurrent.bitmapInput!!)

                // Applies the loaded values at once so the preview matches the stored settings
                // before the user touches anything.
                applyFilterToImage()
            })

            mainEditorActivity.hideLoading()
        }
    }


    /**
     * Gives every child of the button row the width of the widest child. For example, widths 80,
     * 120 and 96 all become 120. The row is expected to have at least one child.
     */
    private fun fillWidthItem() {
        if (layoutButtonAdjustAdjust == null) return
        // The widths are read inside this callback and not straight away, so the children have
        // been measured when they are compared.
        AppUtil.getWidthHeightView(layoutButtonAdjustAdjust!!) { width, height ->
            val count = layoutButtonAdjustAdjust!!.childCount
            var widthMax = layoutButtonAdjustAdjust!!.getChildAt(0).width

            for (i in 0 until count) {
                if (widthMax < layoutButtonAdjustAdjust!!.getChildAt(i).width) {
                    widthMax = layoutButtonAdjustAdjust!!.getChildAt(i).width
                }
            }

            for (i in 0 until count) {
                layoutButtonAdjustAdjust!!.getChildAt(i).layoutParams.width = widthMax
                // Each child needs requestLayout, because changing layoutParams.width alone does
                // not re-lay out the view.
                layoutButtonAdjustAdjust!!.getChildAt(i).requestLayout()
            }

            // nhận được widthMax = đây là width lớn nhất
            Log.d( tag,"widthMax = " + widthMax)
        }
    }

    /**
     * After the base handling, asks the photo controller to spread the adjustment to all photos;
     * nothing happens when there is no controller.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()

        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllAdjust()

    }

    /**
     * Tints the chosen button's icon and text with the selected colors, restores the previous
     * button's colors and remembers the new one.
     */
    private fun setAlphaBtnSelect(btnSelect: LinearLayout) {
        val mImgView = btnSelect.findViewById<ImageView>(butterknife.R.id.icon)
        mImgView.setColorFilter(Color.parseColor(colorBgIconFilterSelect))
        val mTextView = btnSelect.findViewById<TextView>(R.id.tvItem)
        mTextView.setTextColor(Color.parseColor(colorBgTextSelect))

        // The id check stops a reselected button from being un-tinted straight after it was
        // tinted, since the old and new button would be the same view.
        if (btnSelectOld != null && btnSelectOld!!.id != btnSelect.id) {
            val imgOld = btnSelectOld!!.findViewById<ImageView>(butterknife.R.id.icon)
            imgOld.setColorFilter(Color.parseColor(colorBgIconFilterUnSelect))
            val mTextViewOld = btnSelectOld!!.findViewById<TextView>(R.id.tvItem)
            mTextViewOld.setTextColor(Color.parseColor(colorBgTextUnSelect))
        }

        btnSelectOld = btnSelect
    }

    /**
     * Wires undo, redo, reset and the eleven setting buttons. It must run after onCreate's
     * lookups, because each button is dereferenced with !! here.
     */
    private fun onClickListAdjust() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnAdjustLayoutUndo!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                getUnDo()
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnAdjustLayoutRedo!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                getRedo()
            }
        })
        // Initial selection at creation time; fillData repeats it once a photo's values are
        // loaded.
        currentActionSelect = ACTION_BRIGHTNESS
        mSeekBar!!.progress = mCurrentBrightnessFilter
        setAlphaBtnSelect(btnLayoutBrightness!!)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnResetAdjustAdjust!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Reset order: resetAdjustToDefault clears both lists and replays the fillData
                // snapshot, then brightness is reselected, the photo's filterGroup is cleared and
                // onReset replaces its ObjDataAdjust.
                resetAdjustToDefault()

                currentActionSelect = ACTION_BRIGHTNESS
                mSeekBar!!.progress = mCurrentBrightnessFilter
                txtProgressSeekbar?.text = mCurrentBrightnessFilter.toString()
                setAlphaBtnSelect(btnLayoutBrightness!!)
                val customTimelineVideo=mainEditorActivity.customTimelineVideo
                val controllerPhotos = customTimelineVideo?.managerPhotos?.controllerPhotos
                if (controllerPhotos != null) {
                    controllerPhotos.itemPhotoCurrent?.filterGroup=null

                    mOnChangeAdjustment?.onReset()
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutBrightness!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Tapping the already selected button does nothing. Otherwise the setting's stored
                // value is loaded onto the seekbar, which the listener ignores because it is not a
                // user change.
                if (currentActionSelect != ACTION_BRIGHTNESS) {
                    currentActionSelect = ACTION_BRIGHTNESS
                    mSeekBar!!.progress = mCurrentBrightnessFilter
                    txtProgressSeekbar?.text = mCurrentBrightnessFilter.toString()
                    setAlphaBtnSelect(btnLayoutBrightness!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutContrast!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_CONTRAST) {
                    currentActionSelect = ACTION_CONTRAST
                    mSeekBar!!.progress = mCurrentContrastFilter
                    txtProgressSeekbar?.text = mCurrentContrastFilter.toString()
                    setAlphaBtnSelect(btnLayoutContrast!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutHue!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_HUE) {
                    currentActionSelect = ACTION_HUE
                    mSeekBar!!.progress = mCurrentHueFilter
                    txtProgressSeekbar?.text = mCurrentHueFilter.toString()
                    setAlphaBtnSelect(btnLayoutHue!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutSaturation!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SATURATION) {
                    currentActionSelect = ACTION_SATURATION
                    mSeekBar!!.progress = mCurrentSaturationFilter
                    txtProgressSeekbar?.text = mCurrentSaturationFilter.toString()
                    setAlphaBtnSelect(btnLayoutSaturation!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutSharpen!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SHARPEN) {
                    currentActionSelect = ACTION_SHARPEN
                    mSeekBar!!.progress = mCurrentSharpenFilter
                    txtProgressSeekbar?.text = mCurrentSharpenFilter.toString()
                    setAlphaBtnSelect(btnLayoutSharpen!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutExposure!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_EXPOSURE) {
                    currentActionSelect = ACTION_EXPOSURE
                    mSeekBar!!.progress = mCurrentExposureFilter
                    txtProgressSeekbar?.text = mCurrentExposureFilter.toString()
                    setAlphaBtnSelect(btnLayoutExposure!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutVignette!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_VIGNETTE) {
                    currentActionSelect = ACTION_VIGNETTE
                    mSeekBar!!.progress = mCurrentVignetteFilter
                    txtProgressSeekbar?.text = mCurrentVignetteFilter.toString()
                    setAlphaBtnSelect(btnLayoutVignette!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutFade!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_FADE) {
                    currentActionSelect = ACTION_FADE
                    mSeekBar!!.progress = mCurrentFadeFilters
                    txtProgressSeekbar?.text = mCurrentFadeFilters.toString()
                    setAlphaBtnSelect(btnLayoutFade!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutShadow!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SHADOW) {
                    currentActionSelect = ACTION_SHADOW
                    mSeekBar!!.progress = mCurrentShadowFilter
                    txtProgressSeekbar?.text = mCurrentShadowFilter.toString()
                    setAlphaBtnSelect(btnLayoutShadow!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutHighlight!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_HIGHLIGHT) {
                    currentActionSelect = ACTION_HIGHLIGHT
                    mSeekBar!!.progress = mCurrentHighlightFilter
                    txtProgressSeekbar?.text = mCurrentHighlightFilter.toString()
                    setAlphaBtnSelect(btnLayoutHighlight!!)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutTemp!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_TEMP) {
                    currentActionSelect = ACTION_TEMP
                    mSeekBar!!.progress = mCurrentTempFilter
                    txtProgressSeekbar?.text = mCurrentTempFilter.toString()
                    setAlphaBtnSelect(btnLayoutTemp!!)
                }
            }
        })
    }

    /**
     * Sets the selection to none when either view is null and otherwise leaves currentActionSelect
     * as it is.
     */
    private fun setSelectItem(imgView: ImageView?, txtView: TextView?) {
        if (imgView == null || txtView == null) {
            currentActionSelect = 0 // không ai select
        }
    }

    /**
     * Turns seekbar drags into live previews and records an undo snapshot each time the finger
     * lifts.
     */
    private fun listenerProgress() {
        mSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only user drags count; progress set from code, as in control switches and undo
                // or redo, passes through without changing a value.
                if (fromUser) {
                    try {
                        // The progress goes into the field for the selected setting. For example,
                        // with ACTION_CONTRAST selected, dragging to 70 sets
                        // mCurrentContrastFilter to 70; with 0 selected no branch matches.
                        when (currentActionSelect) {
                            ACTION_BRIGHTNESS -> {
                                mCurrentBrightnessFilter = progress
                            }
                            ACTION_CONTRAST -> {
                                mCurrentContrastFilter = progress
                            }
                            ACTION_HUE -> {
                                mCurrentHueFilter = progress
                            }
                            ACTION_SATURATION -> {
                                mCurrentSaturationFilter = progress
                            }
                            ACTION_SHARPEN -> {
                                mCurrentSharpenFilter = progress
                            }
                            ACTION_EXPOSURE -> {
                                mCurrentExposureFilter = progress
                            }
                            ACTION_VIGNETTE -> {
                                mCurrentVignetteFilter = progress
                            }
                            ACTION_FADE -> {
                                mCurrentFadeFilters = progress
                            }
                            ACTION_SHADOW -> {
                                mCurrentShadowFilter = progress
                            }
                            ACTION_HIGHLIGHT -> {
                                mCurrentHighlightFilter = progress
                            }
                            ACTION_TEMP -> {
                                mCurrentTempFilter = progress
                            }
                        }
                        // Refilters and redraws on every progress step, not only on release, so
                        // the image follows the finger.
                        applyFilterToImage()
                        mOnChangeAdjustment?.onProgressChanged()
                    } catch (ex: Exception) {
                        Log.e("TAG", "progress crash $ex")
                    }
                    Log.e("TAG", "onProgressChanged")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.e("TAG", "onStartTrackingTouch")

                mOnChangeAdjustment?.onStartTrackingTouch()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.e("TAG", "onStopTrackingTouch")

                // One entry is added per release, not per step. A drag of contrast from 50 to 70
                // adds a single snapshot holding contrast 70 and ACTION_CONTRAST.
                if (currentActionSelect != 0) {
                    // lưu lại vào undo
                    val objDataAdjust =
                        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                            ?: return

                    // a new edit discards the redo history
                    objDataAdjust.mListRedoAdjust.clear()
                    // The snapshot holds all eleven values plus the selected action, so undo
                    // restores the whole state and reselects the control that was edited.
                    objDataAdjust.mListUndoAdjust.add(
                        UndoRedoAdjustModel(
                            mCurrentBrightnessFilter, mCurrentContrastFilter,
                            mCurrentHueFilter, mCurrentSaturationFilter,
                            mCurrentSharpenFilter, mCurrentExposureFilter,
                            mCurrentVignetteFilter, mCurrentFadeFilters,
                            mCurrentShadowFilter, mCurrentHighlightFilter,
                            mCurrentTempFilter, currentActionSelect
                        )
                    )

                    setVisibleUndoRedo()
                }

                // Skipped by the return above when a setting is selected but no current photo
                // exists.
                mOnChangeAdjustment?.onStopTrackingTouch()
            }
        })
    }

    /**
     * Pushes the live values into the shared filters, runs them over the GPUImage source, and then
     * writes the values and the rendered bitmap into the current photo before redrawing. Every
     * failure is caught and logged.
     */
    private fun applyFilterToImage() {
        try {
            // Filled on the first call only; later calls reuse the same ten filter objects in the
            // same order.
            if (listGPUImageFilter.isEmpty()) {
                listGPUImageFilter.add(mGPUImageBrightnessFilter)
                listGPUImageFilter.add(mGPUImageContrastFilter)
                listGPUImageFilter.add(mGPUImageHueFilter)
                listGPUImageFilter.add(mGPUImageSaturationFilter)
                listGPUImageFilter.add(mGPUImageSharpenFilter)
                listGPUImageFilter.add(mGPUImageExposureFilter)
                listGPUImageFilter.add(mGPUImageVignetteFilter)
                listGPUImageFilter.add(mGPUImageMonochromeFilter)
                listGPUImageFilter.add(mGPUImageHighlightShadowFilter)
                listGPUImageFilter.add(mGPUImageWhiteBalanceFilter)
            }

            // Brightness is limited to 15..85 before mapping. For example, 10 becomes 15, 90
            // becomes 85 and 50 is unchanged; the stored field keeps the raw value.
            var mCurrentBrightnessFilterTmp = mCurrentBrightnessFilter
            if (mCurrentBrightnessFilterTmp < 15)
                mCurrentBrightnessFilterTmp = 15
            else if (mCurrentBrightnessFilterTmp > 85)
                mCurrentBrightnessFilterTmp = 85

            mGPUImageBrightnessFilter.setBrightness(
                AppUtil.percentageToValueInRange(mCurrentBrightnessFilterTmp, -1.0f, 1.0f, true)
            )


            // Contrast only has a lower limit: 5 becomes 15, while 100 passes through unchanged.
            var mCurrentContrastFilterTmp = mCurrentContrastFilter
            if (mCurrentContrastFilterTmp < 15)
                mCurrentContrastFilterTmp = 15

            mGPUImageContrastFilter.setContrast(
                AppUtil.percentageToValueInRange(mCurrentContrastFilterTmp, 0.0f, 2.0f, true)
            )


            mGPUImageHueFilter.setHue(
                AppUtil.percentageToValueInRange(
                    mCurrentHueFilter,
                    0.0f,
                    360.0f,
                    true
                )
            )
            mGPUImageSaturationFilter.setSaturation(
                AppUtil.percentageToValueInRange(
                    mCurrentSaturationFilter,
                    0.0f,
                    2.0f,
                    true
                )
            )
            mGPUImageSharpenFilter.setSharpness(
                AppUtil.percentageToValueInRange(
                    mCurrentSharpenFilter,
                    -4.0f,
                    4.0f,
                    true
                )
            )

            // Exposure is limited to 10..90: 3 becomes 10, 97 becomes 90, and values in between
            // are unchanged.
            var mCurrentExposureFilterTmp = mCurrentExposureFilter
            if (mCurrentExposureFilterTmp < 10)
                mCurrentExposureFilterTmp = 10
            else if (mCurrentExposureFilterTmp > 90)
                mCurrentExposureFilterTmp = 90

            mGPUImageExposureFilter.setExposure(
                AppUtil.percentageToValueInRange(
                    mCurrentExposureFilterTmp,
                    -4.0f,
                    4.0f,
                    true
                )
            )
            mGPUImageVignetteFilter.setVignetteStart(
                AppUtil.percentageToValueInRange(
                    mCurrentVignetteFilter,
                    0.0f,
                    1.0f,
                    true
                )
            )
            mGPUImageMonochromeFilter.setIntensity(
                AppUtil.percentageToValueInRange(
                    mCurrentFadeFilters,
                    0.0f,
                    1.0f,
                    true
                )
            )
            mGPUImageHighlightShadowFilter.setShadows(
                AppUtil.percentageToValueInRange(
                    mCurrentShadowFilter,
                    0.0f,
                    1.0f,
                    true
                )
            )
            mGPUImageHighlightShadowFilter.setHighlights(
                AppUtil.percentageToValueInRange(
                    mCurrentHighlightFilter,
                    0.0f,
                    1.0f,
                    true
                )
            )
            mGPUImageWhiteBalanceFilter.setTemperature(
                AppUtil.percentageToValueInRange(
                    mCurrentTempFilter,
                    2000.0f,
                    8000.0f,
                    true
                )
            )


            // Without a controller the filters keep their new parameters, but nothing is rendered
            // or stored.
            val controllerPhotos =
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
                    ?: return

            // A new group wraps the same filter objects on every call, and this group is also
            // stored on the photo below.
            val mGPUImageFilterGroup = GPUImageFilterGroup(listGPUImageFilter)
            gpuImage?.setFilter(mGPUImageFilterGroup)

            val objDataAdjust =
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                    ?: return

            // The raw, unclamped values are stored, so the limits above apply again each time the
            // image is rendered.
            objDataAdjust.mCurrentBrightnessFilter = mCurrentBrightnessFilter
            objDataAdjust.mCurrentContrastFilter = mCurrentContrastFilter
            objDataAdjust.mCurrentHueFilter = mCurrentHueFilter
            objDataAdjust.mCurrentSaturationFilter = mCurrentSaturationFilter
            objDataAdjust.mCurrentSharpenFilter = mCurrentSharpenFilter
            objDataAdjust.mCurrentExposureFilter = mCurrentExposureFilter
            objDataAdjust.mCurrentVignetteFilter = mCurrentVignetteFilter
            objDataAdjust.mCurrentFadeFilters = mCurrentFadeFilters
            objDataAdjust.mCurrentShadowFilter = mCurrentShadowFilter
            objDataAdjust.mCurrentHighlightFilter = mCurrentHighlightFilter
            objDataAdjust.mCurrentTempFilter = mCurrentTempFilter

            // The rendered image becomes the photo's bitmapInput, and the next line draws it into
            // the photo's draw bitmap.
            controllerPhotos.itemPhotoCurrent?.bitmapInput=gpuImage?.bitmapWithFilterApplied

            controllerPhotos.itemPhotoCurrent?.drawBitmapInputToBitmapDraw()

            // The photo's ObjDataAdjust is replaced by the result of clone() on the object just
            // updated.
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.objDataAdjust = objDataAdjust.clone()

            controllerPhotos.itemPhotoCurrent?.filterGroup=mGPUImageFilterGroup

            controllerPhotos.refreshDraw()

        } catch (ex: Exception) {
            Log.e("TAG", "apply crash $ex")
        }
    }

    /**
     * With no current photo this reports no undo, which dims the button and makes getUnDo do
     * nothing.
     */
    private fun checkHasUndo(): Boolean {
        val objData =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                ?: return false

        return objData.mListUndoAdjust.size > 0
    }

    private fun checkHasRedo(): Boolean {
        val objData =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                ?: return false

        return objData.mListRedoAdjust.size > 0
    }


    /**
     * Moves the newest undo snapshot to the front of the redo list and shows the snapshot now on
     * top of the undo list, or the fillData snapshot once the list is empty. Example: undo [A, B]
     * with redo [] becomes undo [A] with redo [B], and A is shown.
     */
    fun getUnDo() {
        if (checkHasUndo()) {
            // put data hiện tại vào mảng redo
            val objData =
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                    ?: return
            // Inserting at index 0 keeps the most recently undone snapshot first, which is the one
            // getRedo takes.
            objData.mListRedoAdjust.add(0, objData.mListUndoAdjust.last())

            objData.mListUndoAdjust.removeLast()

            if (objData.mListUndoAdjust.isNotEmpty()) {
                processDataUndoRedo(objData.mListUndoAdjust.last())
            } else {
                // The undo list is empty here, so the state before any recorded edit is the one
                // fillData captured.
                processDataUndoRedo(mAdjustModelDefault!!)
            }
        }

        setVisibleUndoRedo()
    }

    /**
     * Takes the first redo snapshot, appends it back to the undo list and shows it. Example: redo
     * [A, B] with undo [] becomes redo [B] with undo [A], and A is shown.
     */
    fun getRedo() {
        if (checkHasRedo()) {
            val objData =
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                    ?: return

            // put data & hiện
            val objRedo = objData.mListRedoAdjust[0]

            // remove data egal in list redo
            objData.mListRedoAdjust.removeAt(0)

            // put this data into undo
            objData.mListUndoAdjust.add(objRedo)

            // hiện vào seekbar
            processDataUndoRedo(objRedo)
        }

        setVisibleUndoRedo()

    }

    /**
     * Discards all history on the photo's data and replays the fillData snapshot; with no current
     * photo it does nothing.
     */
    fun resetAdjustToDefault() {
        val objData =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.objDataAdjust
                ?: return

        objData.mListRedoAdjust.clear()
        objData.mListUndoAdjust.clear()

        // The fillData snapshot records ACTION_BRIGHTNESS, so a reset always leaves brightness
        // selected and scrolled into view.
        processDataUndoRedo(mAdjustModelDefault!!)
        setVisibleUndoRedo()

    }

    /**
     * Shows a snapshot: it selects and scrolls to the recorded control, sets the seekbar to that
     * control's value, loads all eleven values into the fields and reapplies the filters.
     */
    private fun processDataUndoRedo(obj: UndoRedoAdjustModel) {
        when (obj.position) {
            ACTION_BRIGHTNESS -> {
                scrollView(btnLayoutBrightness!!)
                currentActionSelect = ACTION_BRIGHTNESS
                // Because this change comes from code, the seekbar listener ignores it, and the
                // fields are set from the snapshot below.
                mSeekBar!!.progress = obj.mCurrentBrightnessFilter
                setAlphaBtnSelect(btnLayoutBrightness!!)
            }
            ACTION_CONTRAST -> {
                scrollView(btnLayoutContrast!!)
                currentActionSelect = ACTION_CONTRAST
                mSeekBar!!.progress = obj.mCurrentContrastFilter
                setAlphaBtnSelect(btnLayoutContrast!!)
            }
            ACTION_HUE -> {
                scrollView(btnLayoutHue!!)
                currentActionSelect = ACTION_HUE
                mSeekBar!!.progress = obj.mCurrentHueFilter
                setAlphaBtnSelect(btnLayoutHue!!)
            }
            ACTION_SATURATION -> {
                scrollView(btnLayoutSaturation!!)
                currentActionSelect = ACTION_SATURATION
                mSeekBar!!.progress = obj.mCurrentSaturationFilter
                setAlphaBtnSelect(btnLayoutSaturation!!)
            }
            ACTION_SHARPEN -> {
                scrollView(btnLayoutSharpen!!)
                currentActionSelect = ACTION_SHARPEN
                mSeekBar!!.progress = obj.mCurrentSharpenFilter
                setAlphaBtnSelect(btnLayoutSharpen!!)
            }
            ACTION_EXPOSURE -> {
                scrollView(btnLayoutExposure!!)
                currentActionSelect = ACTION_EXPOSURE
                mSeekBar!!.progress = obj.mCurrentExposureFilter
                setAlphaBtnSelect(btnLayoutExposure!!)
            }
            ACTION_VIGNETTE -> {
                scrollView(btnLayoutVignette!!)
                currentActionSelect = ACTION_VIGNETTE
                mSeekBar!!.progress = obj.mCurrentVignetteFilter
                setAlphaBtnSelect(btnLayoutVignette!!)
            }
            ACTION_FADE -> {
                scrollView(btnLayoutFade!!)
                currentActionSelect = ACTION_FADE
                mSeekBar!!.progress = obj.mCurrentFadeFilters
                setAlphaBtnSelect(btnLayoutFade!!)
            }
            ACTION_SHADOW -> {
                scrollView(btnLayoutShadow!!)
                currentActionSelect = ACTION_SHADOW
                mSeekBar!!.progress = obj.mCurrentShadowFilter
                setAlphaBtnSelect(btnLayoutShadow!!)
            }
            ACTION_HIGHLIGHT -> {
                scrollView(btnLayoutHighlight!!)
                currentActionSelect = ACTION_HIGHLIGHT
                mSeekBar!!.progress = obj.mCurrentHighlightFilter
                setAlphaBtnSelect(btnLayoutHighlight!!)
            }
            ACTION_TEMP -> {
                scrollView(btnLayoutTemp!!)
                currentActionSelect = ACTION_TEMP
                mSeekBar!!.progress = obj.mCurrentTempFilter
                setAlphaBtnSelect(btnLayoutTemp!!)
            }
            else -> {
                // An unknown action leaves nothing selected; the values below are still loaded and
                // applied.
                currentActionSelect = 0
            }
        }
        // The fields are copied only after the seekbar update, and the listener does not interfere
        // because it skips non-user changes.
        mCurrentBrightnessFilter = obj.mCurrentBrightnessFilter
        mCurrentContrastFilter = obj.mCurrentContrastFilter
        mCurrentHueFilter = obj.mCurrentHueFilter
        mCurrentSaturationFilter = obj.mCurrentSaturationFilter
        mCurrentSharpenFilter = obj.mCurrentSharpenFilter
        mCurrentExposureFilter = obj.mCurrentExposureFilter
        mCurrentVignetteFilter = obj.mCurrentVignetteFilter
        mCurrentFadeFilters = obj.mCurrentFadeFilters
        mCurrentShadowFilter = obj.mCurrentShadowFilter
        mCurrentHighlightFilter = obj.mCurrentHighlightFilter
        mCurrentTempFilter = obj.mCurrentTempFilter

        // Applying also writes these values back into the photo's ObjDataAdjust and redraws.
        applyFilterToImage()

        mOnChangeAdjustment?.onUndoRedo()
    }

    /**
     * Scrolls so the child's left edge lines up with the scroll view's left edge, using the
     * child's position inside its parent. For example, a button whose left is 240 scrolls the view
     * to x 240.
     */
    private fun scrollView(chidView: View) {
        val scrollX: Int = chidView.getLeft()
        val scrollY: Int = chidView.getTop()

        adjustHorizontalScrollView?.scrollTo(scrollX , scrollY)

    }

    /**
     * Full opacity marks an available step and 0.4 marks an empty list.
     */
    fun setVisibleUndoRedo() {
        if (checkHasUndo())
            btnAdjustLayoutUndo?.alpha=( 1.0f )
        else
            btnAdjustLayoutUndo?.alpha=( 0.4f )

        if (checkHasRedo())
            btnAdjustLayoutRedo?.alpha=( 1.0f )
        else
            btnAdjustLayoutRedo?.alpha=( 0.4f)
    }

    /**
     * Replaces the listener that onCreate installed; calling this before onCreate has no lasting
     * effect, because onCreate assigns its default afterwards.
     */
    fun setOnChangeAdjustment(listener: OnChangeAdjustment) {
        mOnChangeAdjustment = listener
    }

    fun getBitmapAdjustment(): Bitmap? {
        return null
    }
}
