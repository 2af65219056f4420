/*
 * Turns one clip (a photo, or the first frame of a video) into the frames a video editor
 * composites, and shows that clip as an item on the timeline. A source bitmap goes through
 * makeBitmapDraw: rotation, flip, chroma key and overlay, then GPU filters, an adjust group, a
 * chroma mask and a shape mask, and finally placement into bitmapDraw. For each frame, draw picks
 * an in, out or combo transform matrix and renders bitmapDraw into bitmapAnim. It then lays a
 * colour, image or blur background under that in bitmapTransition and blits the result onto the
 * caller's canvas. itemPhotoData holds the persisted settings; the working bitmaps and canvases
 * come from initCanvas at Video.widthHeightVideo size. Call init first; it runs initView, then
 * assigns bitmapOrigin, then initCanvas, and only after that can draw run.
 */
package g3.version2.photos

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.google.android.renderscript.Toolkit
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions

import g3.version2.CustomTimelineVideo
import g3.version2.editor.ManagerEditor
import g3.version2.editor.customview.mask.MaskUtil
import g3.version2.editor.customview.mask.MaskView
import g3.version2.effects.FindEdge
import g3.version2.filter.GPUImageFilterTools
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.TransformOut
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeBackground
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.sky.FindHorizon
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.VideoUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilLib

/**
 * A timeline clip built on ItemVideo. It reacts to taps on its timeline layout through
 * View.OnClickListener and to taps on the transition button through OnCustomClickListener.
 */
class ItemPhoto(override val mainEditorActivity: MainEditorActivity) : ItemVideo(mainEditorActivity), View.OnClickListener, OnCustomClickListener {
    val tag = "ItemPhoto"
    /**
     * Assigning new data restores its matrices from their stored arrays and re-installs the
     * background and transition callbacks on the new object, because the callbacks live on the
     * data. It also resizes the timeline item and refreshes the transition icon.
     */
    var itemPhotoData = ItemPhotoData()
        set(value) {
            field = value
            field.convertArrayToMatrix()
            registerCallBack()
            updateWidthLayout()
            updateStateIconTransition()
        }
    /**
     * Registering this item as the click listener lets onClick recognise taps by comparing the
     * view with layout.
     */
    var layout: FrameLayout? = null
        set(value) {
            field = value
            value?.setOnClickListener(this)
        }
    /**
     * Overlay that holds the transition line and button. initView adds it to an ancestor
     * container, not to layout itself.
     */
    private var layoutTransition: FrameLayout? = null
    private var viewLineTransition: View? = null
    var btnTransition: ImageView? = null
    /**
     * The transition button's side is the timeline item height divided by this ratio. For example,
     * a height of 120 px gives a 60 px square button.
     */
    private var ratioWHBtnTransition = 2f
    var imageView: ImageView? = null
    var widthLayout = 0
    /**
     * When set, makeBitmapInputFilter applies this filter and ignores the preset index in
     * itemPhotoData.gpuPosition.
     */
    var gpuImageFilter: GPUImageFilter? = null

    /**
     * The setter dereferences the new value with !!, so only non-null bitmaps may be assigned. It
     * builds a thumbnail of width ConfigCameraG.widthBitmapBgItemPhoto with the same aspect ratio;
     * for example, a source of 1920x1080 with a configured width of 100 gives 100x56 by integer
     * math. It then tiles that thumbnail onto the timeline item and records the source size in the
     * data.
     */
    var bitmapOrigin: Bitmap? = null
        set(value) {
            field = value
            field!!.apply {
                val width = ConfigCameraG.widthBitmapBgItemPhoto
                val height = field!!.height * width / field!!.width
                bitmapBg = Bitmap.createScaledBitmap(field!!, width, height, true)
                fillBg()
                itemPhotoData.widthBitmap = field!!.width
                itemPhotoData.heightBitmap = field!!.height
            }
        }
    /**
     * Working bitmap that each stage of makeBitmapInput, makeBitmapInputFilter,
     * makeBitmapInputAdjust and the chroma mask replaces in turn; bitmapDraw is placed from it.
     */
    var bitmapInput: Bitmap? = null
    /**
     * First the aspect-scaled thumbnail; createBitmapSquareBg then replaces it with the tile shown
     * behind the timeline item.
     */
    var bitmapBg: Bitmap? = null
    var bitmapBackgroundBlur: Bitmap? = null
    /**
     * Assigning a non-null image switches the background type to IMAGE. Assigning null leaves the
     * type as it was.
     */
    var bitmapBackgroundImage: Bitmap? = null
        set(value) {
            field = value
            if (bitmapBackgroundImage != null) {
                itemPhotoData.typeBackground = TypeBackground.IMAGE
            }
        }

    /**
     * bitmapAnim receives the clip after the per-frame transform matrix has been applied, and
     * canvasAnim draws into it; both are sized to the output video.
     */
    var bitmapAnim: Bitmap? = null
    var canvasAnim: Canvas? = null
    /**
     * bitmapTransition is the final per-frame image: the background plus bitmapAnim drawn with
     * matrixTransition.
     */
    var bitmapTransition: Bitmap? = null
    /**
     * A new transition canvas means a new target size, so the setter recomputes the blur
     * background matrix against it.
     */
    var canvasTransition: Canvas? = null
        set(value) {
            field = value
            reBuildMatrixBackgroundBlur()
        }

    /**
     * Each assignment wraps the new bitmap in a fresh Canvas, so canvasDraw keeps drawing into
     * whatever bitmapDraw currently is. Assigning null throws.
     */
    var bitmapDraw: Bitmap? = null
        set(value) {
            field = value
            canvasDraw = Canvas(field!!)
        }
    /**
     * Target for body effects. drawAnim draws it in place of bitmapDraw while isDrawBitmapBody is
     * true.
     */
    var bitmapDrawBody: Bitmap? = null
    /**
     * Snapshot of bitmapDraw taken after each rebuild and at the end of a touch gesture.
     */
    var bitmapDrawCopy: Bitmap? = null
    var canvasDrawBody: Canvas? = null
    /**
     * Person mask from cutBody, at the size of the downscaled image sent to the segmenter rather
     * than at bitmapDraw size.
     */
    var maskBody: Bitmap? = null
    var isDrawBitmapBody = false
    var canvasDraw: Canvas? = null
    /**
     * Set by a transform through the onBitmapChange callback, to replace bitmapDraw for one frame.
     * It is cleared whenever no transform window covers the frame.
     */
    var bitmapDrawTmpForTransform: Bitmap? = null
    /**
     * Shape mask at bitmapDraw size. Its opaque pixels are cut out of bitmapDraw by DST_OUT.
     */
    var bitmapMask: Bitmap? = null
    var pathBody: Path = Path()
    /**
     * Factor from segmentation-image pixels to bitmapDraw pixels, used to scale the traced body
     * outline back up.
     */
    var ratioScalePathBody = 0f
    /**
     * Top-left corner of the crop taken from the edge-glow bitmap in makeBitmapEdgeBody.
     */
    var startPointEdgeBodyCrop: PointF? = null
    var paintAnim = Paint()
    /**
     * Per-frame placement of bitmapDraw on canvasAnim. It is written either by a transform helper
     * or by matrixFitCenter.
     */
    var matrixAnim = Matrix()
    var matrixTransition = Matrix()
    var paintTransition = Paint()
    /**
     * Offset that matrixFitCenter applies before scaling.
     */
    var pointCurrentAnim = PointF(0f, 0f)
    /**
     * One GPUImage instance reused for every chroma key pass, holding this item's activity as
     * context.
     */
    val mGpuImageChromaKey = GPUImage(mainEditorActivity)
    var filterGroup: GPUImageFilterGroup? = null
    /**
     * Always assigned in the init block, from createBlendFilter.
     */
    var mBlendChromaKeyFilter: GPUImageFilter

    /**
     * Redraws the start frame first, so bitmapTransition matches the current settings, and then
     * has ControllerPhotos rebuild the transform and transition data for this item.
     */
    fun reUpdateTransitionAndTransform() {
        resetBitmapTransition()
        ControllerPhotos.initDataTransform(this, true)
        ControllerPhotos.initDataTransition(mainEditorActivity, this, true, true)
    }

    /**
     * Installs the lambdas that itemPhotoData calls when the background type or the transition
     * changes. It must run again whenever itemPhotoData is replaced, or those changes stop
     * reaching this item.
     */
    private fun registerCallBack() {
        // Blur background: blurs bitmapOrigin with radius blurBackground using the RenderScript
        // Toolkit, drops any image background and its link, then re-fits and redraws. Without a
        // source bitmap the previous blur bitmap is kept.
        itemPhotoData.onSetBackgroundTypeBlur = {
            if (bitmapOrigin != null)
                bitmapBackgroundBlur = Toolkit.blur(bitmapOrigin!!, itemPhotoData.blurBackground, null)
            bitmapBackgroundImage = null
            itemPhotoData.linkBackgroundImage = ""
            reBuildMatrixBackgroundBlur()
            reUpdateTransitionAndTransform()
        }
        // Colour background: drops both bitmap backgrounds so drawTransition fills with
        // backgroundColor alone.
        itemPhotoData.onSetBackgroundTypeColor = {
            bitmapBackgroundBlur = null
            bitmapBackgroundImage = null
            itemPhotoData.linkBackgroundImage = ""
            reUpdateTransitionAndTransform()
        }
        // Image background: Glide's submit().get() blocks, so the load runs in a coroutine and the
        // result is applied on the UI thread. If the load fails, the stack trace is printed and
        // the old background stays unchanged.
        itemPhotoData.onSetBackgroundTypeImage = {
            GlobalScope.launch {
                val bitmap = try {
                    Glide.with(mainEditorActivity)
                        .asBitmap()
                        .load(itemPhotoData.linkBackgroundImage)
                        .submit()
                        .get()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@launch
                }
                // Assigning bitmapBackgroundImage also sets the type to IMAGE. The matrix has to
                // be rebuilt before the redraw so the new image covers the frame.
                mainEditorActivity.runOnUiThread {
                    bitmapBackgroundBlur = null
                    bitmapBackgroundImage = bitmap
                    reBuildMatrixBackgroundImage()
                    reUpdateTransitionAndTransform()
                }
            }
        }
        // Keeps the timeline icon in step when the transition data changes.
        itemPhotoData.onSetDataTransition = {
            updateStateIconTransition()
        }
    }

    var bitmapMaskChromaKey: Bitmap? = null
    var canvasMaskChromaKey: Canvas? = null

    /**
     * The id is the creation time in milliseconds, so two items created in the same millisecond
     * get equal ids. The paints use anti-aliasing, bitmap filtering and dithering for smooth
     * scaled draws. Each new item starts with a transition of type NONE.
     */
    init {
        itemPhotoData.idItemPhoto = System.currentTimeMillis().toString()
        paintAnim.isAntiAlias = true
        paintAnim.isFilterBitmap = true
        paintAnim.isDither = true

        paintTransition.isAntiAlias = true
        paintTransition.isFilterBitmap = true
        paintTransition.isDither = true
        registerCallBack()
        filterGroup = null
        itemPhotoData.itemDataTransition = ItemDataTransition(1000, 0, 0, TypeTransition.NONE(TypeTransitionNONE.NONE))
        mBlendChromaKeyFilter = createBlendFilter(GPUImageChromaKeyBlendFilter::class.java)
    }

    /**
     * Builds a video clip. An empty path only logs and returns, leaving the item without views or
     * bitmaps. The views are inflated before bitmapOrigin is assigned so its setter can tile the
     * thumbnail onto imageView, and the first decoded frame becomes the source image. initCanvas
     * runs last because it renders from bitmapOrigin.
     */
    fun init(pathVideo: String) {
        if (pathVideo.isEmpty()) {
            Log.e(tag, "init fail pathVideo isEmpty")
            return
        }
        itemPhotoData.typeClip = TypeClip.VIDEO
        itemPhotoData.itemVideoData = getItemVideoData(pathVideo)
        initViewVideo()
        initView()
        val t = System.currentTimeMillis()
        bitmapOrigin = VideoUtil.extraFirstBitmapOfVideo(pathVideo)
        Log.d(tag, "extraFirstBitmapOfVideo t = ${System.currentTimeMillis() - t}")
        initCanvas()
    }

    /**
     * Builds a photo clip from an already decoded bitmap. It uses the same order as the video
     * init: views, then source, then canvases.
     */
    fun init(bitmapOrigin: Bitmap, pathBitmap: String) {
        itemPhotoData.typeClip = TypeClip.PHOTO
        itemPhotoData.pathBitmap = pathBitmap
        initView()
        this.bitmapOrigin = bitmapOrigin
        initCanvas()
    }

    /**
     * Inflates the timeline item and the transition overlay. When the item is first attached, the
     * overlay is added to the FrameLayout three parents up, unless it already has a parent. The
     * 300 ms default is written straight to the data, so the duration setter's rules are not
     * applied here.
     */
    private fun initView() {
        layout = View.inflate(mainEditorActivity, R.layout.item_photo, null) as FrameLayout
        setLayoutTransition(View.inflate(mainEditorActivity, R.layout.layout_transition_of_item_photo, null) as FrameLayout)
        layout?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The cast assumes the third ancestor is a FrameLayout.
                if (layoutTransition?.parent == null) {
                    (layout?.parent?.parent?.parent as FrameLayout).addView(layoutTransition)
                }
                layoutTransition?.layoutParams?.height = CustomTimelineVideo.defineHeightItemPhoto
                updateWidthLayout()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
        // On every layout pass, the overlay is re-centred on the item's right edge. For example,
        // right = 600 with a 60 px overlay gives translationX = 570.
        layout?.addOnLayoutChangeListener { _, _, _, right, _, _, _, _, _ ->
            mainEditorActivity.runOnUiThread {
                layoutTransition?.apply {
                    post {
                        val w = (CustomTimelineVideo.defineHeightItemPhoto / ratioWHBtnTransition).toInt()
                        layoutParams?.width = w
                        translationX = right.toFloat() - w / 2
                        requestLayout()
                        invalidate()
                    }
                }
            }
        }
        imageView = layout?.findViewById(videotogif.gifconverter.R.id.imageView)
        // Long press goes to ManagerPhotos, and returning true consumes the event so no click
        // follows.
        layout?.setOnLongClickListener {
            ManagerPhotos.onItemPhotoLongClickListener.invoke(this)
            true
        }
        itemPhotoData.apply {
            duration = 300
        }
        updateWidthLayout()
    }

    /**
     * Stores the overlay's line and button and wires the button's scaled touch feedback to
     * OnCustomClick. The button is sized to a square of side defineHeightItemPhoto /
     * ratioWHBtnTransition.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setLayoutTransition(layoutTransition: FrameLayout) {
        this.layoutTransition = layoutTransition
        viewLineTransition = this.layoutTransition?.findViewById(R.id.viewLineTransition)
        btnTransition = this.layoutTransition?.findViewById(R.id.iconTransition)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTransition!!, this)
        val r = CustomTimelineVideo.defineHeightItemPhoto.toFloat()
        val w = (r / ratioWHBtnTransition).toInt()
        btnTransition?.layoutParams?.width = w
        btnTransition?.layoutParams?.height = w
    }

    /**
     * On the UI thread, shows the 'on' icon for any transition type other than NONE. A null
     * transition or a NONE type falls through to the 'none' icon.
     */
    fun updateStateIconTransition() {
        mainEditorActivity.runOnUiThread {
            itemPhotoData.itemDataTransition?.apply {
                if (typeTransition !is TypeTransition.NONE) {
                    btnTransition?.setImageResource(R.drawable.ic_transition_photo_on)
                    return@runOnUiThread
                }
            }
            btnTransition?.setImageResource(R.drawable.ic_transition_photo_none)
        }
    }

    /**
     * Any transform time that reaches past the new duration, or that equalled the old duration
     * (spanned the whole clip), becomes the new duration. For example, with an old duration of
     * 3000 and timeTransformIn = 3000, a new value of 5000 gives 5000. A time of 800 with a new
     * duration of 500 gives 500, and 800 with 2000 stays 800. The transition time follows the same
     * rule but is capped at 1500. The data's duration is written last because the checks compare
     * against the old value. Frame indices are not recomputed here.
     */
    var duration: Int
        get() = itemPhotoData.duration
        set(value) {
            if (itemPhotoData.timeTransformIn >= value || itemPhotoData.duration == itemPhotoData.timeTransformIn) itemPhotoData.timeTransformIn = value
            if (itemPhotoData.timeTransformOut >= value || itemPhotoData.duration == itemPhotoData.timeTransformOut) itemPhotoData.timeTransformOut = value
            if (itemPhotoData.timeTransformCombo >= value || itemPhotoData.duration == itemPhotoData.timeTransformCombo) itemPhotoData.timeTransformCombo = value

            itemPhotoData.itemDataTransition?.apply {
                if (timeTransitionCurrent >= value || itemPhotoData.duration == timeTransitionCurrent) {
                    timeTransitionCurrent = value
                    if (value > 1500) {
                        timeTransitionCurrent = 1500
                    }
                }
            }
            itemPhotoData.duration = value
        }

    /**
     * True only while the overlay exists and is visible.
     */
    val isVisibleIconTransition: Boolean get() = layoutTransition?.visibility == View.VISIBLE
    /**
     * Sets the overlay's visibility on the UI thread and refreshes the button icon to match the
     * transition type.
     */
    fun setLayoutTransition(visible: Int) {
        mainEditorActivity.runOnUiThread {
            layoutTransition?.visibility = visible
            if (itemPhotoData.itemDataTransition?.typeTransition == TypeTransition.NONE(TypeTransitionNONE.NONE)) {
                btnTransition?.setImageResource(R.drawable.ic_transition_photo_none)
            } else {
                btnTransition?.setImageResource(R.drawable.ic_transition_photo_on)
            }
        }
    }

    /**
     * Cover fit for the blur bitmap. It centres the bitmap on the transition canvas, then scales
     * by the larger axis ratio about the bitmap's centre, so there are no empty bands. For a
     * 1080x1920 canvas and a 1920x1080 blur, the scale is max(0.5625, 1.778) = 1.778, giving about
     * 3413x1920 with the sides cropped. If either the canvas or the bitmap is missing, the old
     * matrix is kept.
     */
    var matrixBitmapBackgroundBlur = Matrix()
    private fun reBuildMatrixBackgroundBlur() {
        if (canvasTransition == null) return
        if (bitmapBackgroundBlur == null) return
        matrixBitmapBackgroundBlur = Matrix()
        val dx1 = canvasTransition!!.width / 2f - bitmapBackgroundBlur!!.width / 2f
        val dy1 = canvasTransition!!.height / 2f - bitmapBackgroundBlur!!.height / 2f
        matrixBitmapBackgroundBlur.setTranslate(dx1, dy1)
        val scaleX = canvasTransition!!.width.toFloat() / bitmapBackgroundBlur!!.width
        val scaleY = canvasTransition!!.height.toFloat() / bitmapBackgroundBlur!!.height
        val scaleTemp = max(scaleX, scaleY)
        matrixBitmapBackgroundBlur.postScale(
            scaleTemp,
            scaleTemp,
            dx1 + bitmapBackgroundBlur!!.width / 2f,
            dy1 + bitmapBackgroundBlur!!.height / 2f
        )
    }

    /**
     * Same cover fit for the image background. It is public so the image callback can call it
     * after loading.
     */
    var matrixBitmapBackgroundImage = Matrix()
    fun reBuildMatrixBackgroundImage() {
        if (canvasTransition == null) return
        if (bitmapBackgroundImage == null) return
        matrixBitmapBackgroundImage = Matrix()
        val dx1 = canvasTransition!!.width / 2f - bitmapBackgroundImage!!.width / 2f
        val dy1 = canvasTransition!!.height / 2f - bitmapBackgroundImage!!.height / 2f
        matrixBitmapBackgroundImage.setTranslate(dx1, dy1)
        val scaleX = canvasTransition!!.width.toFloat() / bitmapBackgroundImage!!.width
        val scaleY = canvasTransition!!.height.toFloat() / bitmapBackgroundImage!!.height
        val scaleTemp = max(scaleX, scaleY)
        matrixBitmapBackgroundImage.postScale(
            scaleTemp,
            scaleTemp,
            dx1 + bitmapBackgroundImage!!.width / 2f,
            dy1 + bitmapBackgroundImage!!.height / 2f
        )
    }

    /**
     * Picks one basic transition uniformly at random.
     */
    fun randomTransition() {
        val r = Random.nextInt(0, TypeTransitionBasic.values().size)
        itemPhotoData.itemDataTransition?.typeTransition = TypeTransition.BASIC(TypeTransitionBasic.values()[r])
    }

    /**
     * Chooses at most one transform per frame, at 30 fps (33.333332 ms per frame). An in transform
     * excludes the others. Without one, an out transform is used before a combo. The transform
     * length is capped at totalFrame. Out runs over the last frames up to endIndexFrame; in and
     * combo run from startIndexFrame. Outside those windows the clip is fit to centre. Alpha is
     * reset to 255 first so a fade from an earlier frame does not carry over.
     */
    fun calculateMatrixAnim(indexFrame: Int) {
        paintAnim.alpha = 255
        val onAlphaChange: (alpha: Int) -> Unit = {
            paintAnim.alpha = it
        }
        val onBitmapChange: (bitmap: Bitmap?) -> Unit = {
            bitmapDrawTmpForTransform = it
        }
        when (itemPhotoData.typeTransformIn) {
            TypeTransformIn.NONE -> {
                if (itemPhotoData.typeTransformOut != TypeTransformOut.NONE) {
                    // For example, timeTransformOut = 1000 gives 30 frames. On a clip spanning
                    // frames 0 to 89, the out window is 59 to 89.
                    var totalFrameOfTransform = (itemPhotoData.timeTransformOut / 33.333332f).toInt()
                    if (totalFrameOfTransform > itemPhotoData.totalFrame) {
                        totalFrameOfTransform = itemPhotoData.totalFrame
                    }
                    itemPhotoData.indexStartFrameTransformOut = itemPhotoData.endIndexFrame - totalFrameOfTransform
                    val indexEnd = itemPhotoData.endIndexFrame

                    // A transform longer than the clip starts at the clip's first frame instead of
                    // before it.
                    if (itemPhotoData.indexStartFrameTransformOut < itemPhotoData.startIndexFrame) {
                        itemPhotoData.indexStartFrameTransformOut = itemPhotoData.startIndexFrame
                    }

                    if (indexFrame in itemPhotoData.indexStartFrameTransformOut..indexEnd) {
                        val type = itemPhotoData.typeTransformOut
                        matrixAnim = TransformOut.getMatrix(
                            type,
                            indexFrame,
                            itemPhotoData.indexStartFrameTransformOut,
                            totalFrameOfTransform,
                            bitmapDraw!!,
                            canvasAnim!!,
                            Ease.EASE_IN_EXPO,
                            this,
                            onAlphaChange,
                            onBitmapChange
                        )
                        return
                    }
                } else if (itemPhotoData.typeTransformCombo != TypeTransformCombo.NONE) {

                    // Combo window: from startIndexFrame for the converted number of frames,
                    // clipped to endIndexFrame.
                    var totalFrameOfTransform = (itemPhotoData.timeTransformCombo / 33.333332f).toInt()
                    if (totalFrameOfTransform > itemPhotoData.totalFrame) {
                        totalFrameOfTransform = itemPhotoData.totalFrame
                    }
                    itemPhotoData.indexEndFrameTransformCombo = itemPhotoData.startIndexFrame + totalFrameOfTransform
                    if (itemPhotoData.indexEndFrameTransformCombo > itemPhotoData.endIndexFrame) {
                        itemPhotoData.indexEndFrameTransformCombo = itemPhotoData.endIndexFrame
                    }

                    if (indexFrame in itemPhotoData.startIndexFrame..itemPhotoData.indexEndFrameTransformCombo) {
                        val type = itemPhotoData.typeTransformCombo
                        matrixAnim = TransformCombo.getMatrix(
                            type,
                            indexFrame,
                            itemPhotoData.startIndexFrame,
                            totalFrameOfTransform,
                            bitmapDraw!!,
                            canvasAnim!!,
                            Ease.EASE_OUT_EXPO,
                            this,
                            onAlphaChange,
                            onBitmapChange
                        )
                        return
                    }
                }
                // No out or combo window covers this frame, so any substitute bitmap is dropped
                // and the plain fit is used.
                bitmapDrawTmpForTransform = null
                matrixFitCenter()
            }
            else -> {
                // In window: like the combo window, it starts at the clip start and is clipped to
                // the clip end.
                var totalFrameOfTransform = (itemPhotoData.timeTransformIn / 33.333332f).toInt()
                if (totalFrameOfTransform > itemPhotoData.totalFrame) {
                    totalFrameOfTransform = itemPhotoData.totalFrame
                }
                itemPhotoData.indexEndFrameTransformIn = itemPhotoData.startIndexFrame + totalFrameOfTransform
                if (itemPhotoData.indexEndFrameTransformIn > itemPhotoData.endIndexFrame) {
                    itemPhotoData.indexEndFrameTransformIn = itemPhotoData.endIndexFrame
                }

                if (indexFrame in itemPhotoData.startIndexFrame..itemPhotoData.indexEndFrameTransformIn) {
                    val type = itemPhotoData.typeTransformIn
                    matrixAnim = TransformIn.getMatrix(
                        type,
                        indexFrame,
                        itemPhotoData.startIndexFrame,
                        totalFrameOfTransform,
                        bitmapDraw!!,
                        canvasAnim!!,
                        Ease.EASE_OUT_EXPO,
                        this,
                        onAlphaChange,
                        onBitmapChange
                    )
                } else {
                    bitmapDrawTmpForTransform = null
                    matrixFitCenter()
                }
            }
        }
    }

    /**
     * Centre-inside fit of bitmapDraw on canvasAnim, using the smaller axis ratio. It also records
     * the pre-scale offset and the scale in pointCurrentAnim and scaleAnim. When bitmapDraw has
     * the canvas size, as drawBitmapInputToBitmapDraw makes it, the offset is 0 and the scale is
     * 1, so the matrix is the identity.
     */
    private fun matrixFitCenter() {
        val dx1 = canvasAnim!!.width / 2f - bitmapDraw!!.width / 2f
        val dy1 = canvasAnim!!.height / 2f - bitmapDraw!!.height / 2f
        pointCurrentAnim.x = dx1
        pointCurrentAnim.y = dy1
        matrixAnim.setTranslate(dx1, dy1)
        val scaleX = canvasAnim!!.width.toFloat() / bitmapDraw!!.width
        val scaleY = canvasAnim!!.height.toFloat() / bitmapDraw!!.height
        itemPhotoData.scaleAnim = min(scaleX, scaleY)
        matrixAnim.postScale(
            itemPhotoData.scaleAnim, itemPhotoData.scaleAnim,
            dx1 + bitmapDraw!!.width / 2f,
            dy1 + bitmapDraw!!.height / 2f
        )
    }

    /**
     * The item's width is one frame's width times the inclusive frame count. For example, frames 0
     * to 89 are 90 frames; at 4 px per frame that is 360 px. The work is posted to the UI thread,
     * so any thread may call it.
     */
    fun updateWidthLayout() {
        mainEditorActivity.runOnUiThread {
            val totalFrame = (itemPhotoData.endIndexFrame - itemPhotoData.startIndexFrame) + 1
            widthLayout = CustomTimelineVideo.widthOneFrame * totalFrame
            layout?.layoutParams = LinearLayout.LayoutParams(
                widthLayout,
                CustomTimelineVideo.defineHeightItemPhoto
            )
            layout?.requestLayout()
            invalidate()
            Log.d(tag, "updateWidthLayout widthLayout = $widthLayout")
        }
    }

    /**
     * Temporarily resizes the item without touching widthLayout or the data; the next
     * updateWidthLayout restores the computed width.
     */
    fun previewWithLayout(newWidth: Int) {
        mainEditorActivity.runOnUiThread {
            layout?.layoutParams = LinearLayout.LayoutParams(
                newWidth,
                CustomTimelineVideo.defineHeightItemPhoto
            )
            layout?.requestLayout()
            Log.d(tag, "previewWithLayout newWidth = $newWidth")
        }
    }

    /**
     * Reallocates the anim and transition buffers only when they are missing or the output size
     * has changed. It rebuilds bitmapDraw afterwards, because bitmapDraw is copied from bitmapAnim
     * and must share its size. Background matrices and the start frame are then refreshed in every
     * case.
     */
    fun initCanvas() {
        var needInitHere = false
        if (bitmapAnim == null) {
            needInitHere = true
        } else {
            val canvasWidth = canvasAnim!!.width
            val canvasHeight = canvasAnim!!.height
            if (canvasWidth != Video.widthHeightVideo.width ||
                canvasHeight != Video.widthHeightVideo.height
            ) {
                needInitHere = true
            }
        }
        if (needInitHere) {
            Log.d(tag, "initCanvas================")
            Log.d(tag, "Video.widthHeightVideo.width = ${Video.widthHeightVideo.width}")
            Log.d(tag, "Video.widthHeightVideo.height = ${Video.widthHeightVideo.height}")
            bitmapAnim = Bitmap.createBitmap(
                Video.widthHeightVideo.width,
                Video.widthHeightVideo.height,
                Bitmap.Config.ARGB_8888
            )
            canvasAnim = Canvas(bitmapAnim!!)
            bitmapTransition = Bitmap.createBitmap(
                Video.widthHeightVideo.width,
                Video.widthHeightVideo.height,
                Bitmap.Config.ARGB_8888
            )
            canvasTransition = Canvas(bitmapTransition!!)
            makeBitmapDraw()
            calculateMatrixAnim(itemPhotoData.startIndexFrame)
        }
        reBuildMatrixBackgroundImage()
        reBuildMatrixBackgroundBlur()
        resetBitmapTransition()
    }

    /**
     * Builds the timeline tile: a white RGB_565 bitmap (no alpha channel) of the configured width
     * and the item height. The thumbnail is cover-fitted and centred on it, and the result
     * replaces bitmapBg.
     */
    private fun createBitmapSquareBg() {
        val widthTemp = ConfigCameraG.widthBitmapBgItemPhoto
        val heightTemp = CustomTimelineVideo.defineHeightItemPhoto
        val bit = Bitmap.createBitmap(widthTemp, heightTemp, Bitmap.Config.RGB_565)
        val can = Canvas(bit)
        can.drawColor(Color.WHITE)
        val ma = Matrix()
        val dx1 = can.width / 2f - bitmapBg!!.width / 2f
        val dy1 = can.height / 2f - bitmapBg!!.height / 2f
        ma.setTranslate(dx1, dy1)
        val scaleX = can.width.toFloat() / bitmapBg!!.width
        val scaleY = can.height.toFloat() / bitmapBg!!.height
        val scaleTemp = max(scaleX, scaleY)
        ma.postScale(
            scaleTemp, scaleTemp,
            dx1 + bitmapBg!!.width / 2f,
            dy1 + bitmapBg!!.height / 2f
        )
        can.drawBitmap(bitmapBg!!, ma, null)
        bitmapBg = bit
    }

    /**
     * The tile repeats along X, so the thumbnail fills the item however wide its duration makes
     * it. The view update is posted to the UI thread.
     */
    private fun fillBg() {
        createBitmapSquareBg()
        val bitmapDrawable = BitmapDrawable(mainEditorActivity.resources, bitmapBg)
        bitmapDrawable.tileModeX = Shader.TileMode.REPEAT
        mainEditorActivity.runOnUiThread {
            imageView?.background = bitmapDrawable
            imageView?.requestLayout()
        }
        Log.d(tag, "bitmapBg?.width = ${bitmapBg?.width}")
        Log.d(tag, "bitmapBg?.height = ${bitmapBg?.height}")
    }

    /**
     * Posted to the layout's queue so it runs after pending layout changes.
     */
    fun invalidate() {
        layout?.post {
            layout?.invalidate()
            layout?.requestLayout()
        }
    }

    /**
     * The clip starts at indexFrame and spans duration × 30 / 1000 frames, rounded. For example, a
     * start of 90 and a duration of 3000 give end = 180 − 1 = 179. totalFrame is end − start (89),
     * one less than the frame count that updateWidthLayout uses. With the default 300 ms, frames 0
     * to 8 are covered.
     */
    fun calculateIndexFrame(indexFrame: Int) {
        itemPhotoData.startIndexFrame = indexFrame
        itemPhotoData.endIndexFrame = (itemPhotoData.startIndexFrame + (itemPhotoData.duration / 1000f) * 30).roundToInt() - 1
        itemPhotoData.totalFrame = itemPhotoData.endIndexFrame - itemPhotoData.startIndexFrame
        updateWidthLayout()
        Log.d(tag, "startIndexFrame, endIndexFrame = [${itemPhotoData.startIndexFrame}], [${itemPhotoData.endIndexFrame}] \t totalFrame = ${itemPhotoData.totalFrame}")
    }

    /**
     * Clears canvasAnim, then draws one source with matrixAnim and paintAnim. A transform's
     * substitute bitmap comes first, then the body-effect bitmap if enabled, then bitmapDraw. For
     * video clips, the cached frame for indexFrame, if there is one, is drawn on top with the same
     * matrix.
     */
    private fun drawAnim(indexFrame: Int) {
        calculateMatrixAnim(indexFrame)
        canvasAnim!!.drawColor(0, PorterDuff.Mode.CLEAR)
        when {
            bitmapDrawTmpForTransform != null && !bitmapDrawTmpForTransform!!.isRecycled -> {
                canvasAnim!!.drawBitmap(bitmapDrawTmpForTransform!!, matrixAnim, paintAnim)
            }
            isDrawBitmapBody && bitmapDrawBody != null && !bitmapDrawBody!!.isRecycled -> {
                canvasAnim!!.drawBitmap(bitmapDrawBody!!, matrixAnim, paintAnim)
            }
            else -> canvasAnim!!.drawBitmap(bitmapDraw!!, matrixAnim, paintAnim)
        }
        when (itemPhotoData.typeClip) {
            TypeClip.VIDEO -> {
                getBitmapInHashMap(indexFrame)?.apply {
                    canvasAnim!!.drawBitmap(
                        this,
                        matrixAnim,
                        paintAnim
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Clears the transition buffer, paints the background chosen by typeBackground, then lays
     * bitmapAnim over it with matrixTransition. A missing background bitmap leaves that area
     * transparent.
     */
    private fun drawTransition(indexFrame: Int) {
        canvasTransition!!.drawColor(0, PorterDuff.Mode.CLEAR)
        when (itemPhotoData.typeBackground) {
            TypeBackground.COLOR -> {
                canvasTransition!!.drawColor(itemPhotoData.backgroundColor)
            }
            TypeBackground.IMAGE -> {
                if (bitmapBackgroundImage != null)
                    canvasTransition!!.drawBitmap(
                        bitmapBackgroundImage!!,
                        matrixBitmapBackgroundImage,
                        paintTransition
                    )
            }
            TypeBackground.BLUR -> {
                if (bitmapBackgroundBlur != null)
                    canvasTransition!!.drawBitmap(
                        bitmapBackgroundBlur!!,
                        matrixBitmapBackgroundBlur,
                        paintTransition
                    )
            }
            else -> {
            }
        }

        canvasTransition!!.drawBitmap(bitmapAnim!!, matrixTransition, paintTransition)
    }

    /**
     * The order matters: the anim buffer must be current before it is composited into the
     * transition buffer, which is then drawn at the origin with the caller's paint.
     */
    fun draw(canvasMain: Canvas, indexFrame: Int, paint: Paint) {
        drawAnim(indexFrame)
        drawTransition(indexFrame)
        canvasMain.drawBitmap(bitmapTransition!!, 0f, 0f, paint)
    }

    /**
     * Renders the clip's first frame into both buffers. It needs initCanvas and makeBitmapDraw to
     * have run, or the non-null assertions throw.
     */
    fun resetBitmapTransition() {
        drawAnim(itemPhotoData.startIndexFrame)
        drawTransition(itemPhotoData.startIndexFrame)
    }

    /**
     * Adds 90 degrees and subtracts 360 only above 360, so starting from 0 the values go 90, 180,
     * 270, 360, 90. The image is then rebuilt.
     */
    fun rotate() {
        itemPhotoData.rotate += 90
        if (itemPhotoData.rotate > 360) {
            itemPhotoData.rotate -= 360
        }
        makeBitmapDraw()
    }

    /**
     * Set by showViewBorder and cleared by hideViewBorder, so the click listener fires only once
     * per show.
     */
    var isShowBorder = false
    /**
     * isNeedInitTransition = false skips redrawing the start frame and re-initialising the
     * transition. isShowViewMask = true leaves the shape mask off bitmapDraw.
     */
    @SuppressLint("DefaultLocale")
    fun makeBitmapDraw(isNeedInitTransition: Boolean = true, isShowViewMask: Boolean = false) {
        if (bitmapOrigin == null) return
        // Order matters: source copy with rotation, flip, key and overlay, then preset filter,
        // then adjust group, then chroma mask, then placement into bitmapDraw. Returns without
        // change when there is no source.
        makeBitmapInput()
        makeBitmapInputFilter()
        makeBitmapInputAdjust()
        // DST_IN keeps each input pixel only where the chroma mask has alpha. The mask is applied
        // after the filters, on a new ARGB bitmap the size of the input.
        if (bitmapMaskChromaKey != null) {
            val b = Bitmap.createBitmap(bitmapInput!!.width, bitmapInput!!.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            val p = AppUtil.getPaintDefault()
            c.drawBitmap(bitmapInput!!, 0f, 0f, p)
            p.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            c.drawBitmap(bitmapMaskChromaKey!!, 0f, 0f, p)
            bitmapInput = b
        }
        drawBitmapInputToBitmapDraw(isNeedInitTransition, isShowViewMask)
    }

    /**
     * An explicit gpuImageFilter takes priority. Otherwise a non-zero gpuPosition picks a preset
     * from GPUImageFilterTools; it is adjusted by gpuProgress when the filter supports adjustment,
     * or else by that preset's default adjuster. Index 0 leaves the input unfiltered.
     */
    @SuppressLint("DefaultLocale")
    fun makeBitmapInputFilter() {
        if (gpuImageFilter != null) {
            val bitmapFilterGpu = GPUImage(mainEditorActivity)
            bitmapFilterGpu.setImage(bitmapInput)
            bitmapFilterGpu.setFilter(gpuImageFilter)
            bitmapInput = bitmapFilterGpu.bitmapWithFilterApplied
        } else if (itemPhotoData.gpuPosition != 0) {
            Log.d(tag, "makeBitmapInputFilter itemPhotoData.gpuPosition = ${itemPhotoData.gpuPosition}\titemPhotoData.gpuProgress = ${itemPhotoData.gpuProgress}")
            val tempFilterTools = GPUImageFilterTools()
            val bitmapFilterGpu = GPUImage(mainEditorActivity)
            bitmapFilterGpu.setImage(bitmapInput)
            val tempFilters = tempFilterTools.initFilterType()
            val f = tempFilterTools.createFilterForType(mainEditorActivity, tempFilters!!.filters[itemPhotoData.gpuPosition])
            val tempFilterAdjuster = tempFilterTools.FilterAdjuster(f)

            if (tempFilterAdjuster.canAdjust()) {
                tempFilterAdjuster.adjust(itemPhotoData.gpuProgress)
            } else {
                val def = tempFilters.defaultAdjusters[itemPhotoData.gpuPosition]
                tempFilterAdjuster.adjust(def)
            }
            bitmapFilterGpu.setFilter(f)
            bitmapInput = bitmapFilterGpu.bitmapWithFilterApplied
        }
    }

    /**
     * Applies the adjust filter group when one is set; otherwise bitmapInput is kept as it is.
     */
    fun makeBitmapInputAdjust() {
        bitmapInput = if (filterGroup != null) {
            val bitmapFilterGpu = GPUImage(mainEditorActivity)
            bitmapFilterGpu.setImage(bitmapInput)
            bitmapFilterGpu.setFilter(filterGroup)
            bitmapFilterGpu.bitmapWithFilterApplied
        } else {
            bitmapInput
        }
    }

    /**
     * Instantiates the two-input filter by reflection and gives it a 1x1 transparent bitmap as its
     * second input. If that throws, a plain pass-through GPUImageFilter is returned.
     */
    private fun createBlendFilter(filterClass: Class<out GPUImageTwoInputFilter>): GPUImageFilter {
        return try {
            val filter = filterClass.newInstance()
            filter.apply {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
            filter
        } catch (e: Exception) {
            e.printStackTrace()
            GPUImageFilter()
        }
    }

    /**
     * Works on a mutable copy so bitmapOrigin is never altered. The flip factors (1 or −1, toggled
     * by the flip methods) scale about the centre; for example, flipHorizontal = −1 mirrors the
     * image left to right inside the same bounds.
     */
    fun makeBitmapInput() {
        bitmapOrigin ?: return
        bitmapInput = bitmapOrigin!!.copy(bitmapOrigin!!.config, true)

        if (itemPhotoData.rotate != 0) {
            bitmapInput = UtilLib.getInstance().rotateBitmap(bitmapInput, itemPhotoData.rotate)
        }
        val bitmap = Bitmap.createBitmap(bitmapInput!!.width, bitmapInput!!.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val matrix = Matrix()
        val dx = bitmap.width / 2f
        val dy = bitmap.height / 2f
        matrix.postScale(itemPhotoData.flipHorizontal, itemPhotoData.flipVertical, dx, dy)
        canvas.drawBitmap(bitmapInput!!, matrix, AppUtil.getPaintDefault())
        bitmapInput = bitmap

        // The key runs only when both the colour and the threshold are non-zero. The mask is taken
        // from the rotated and flipped copy, so it lines up with bitmapInput.
        bitmapMaskChromaKey = if (itemPhotoData.chroma_key_color != 0 && itemPhotoData.chroma_key_threshold != 0f) {
            mGpuImageChromaKey.setImage(bitmapInput)
            (mBlendChromaKeyFilter as GPUImageChromaKeyBlendFilter).apply {
                setThresholdSensitivity(itemPhotoData.chroma_key_threshold)
                setSmoothing(itemPhotoData.chroma_key_smooth)
                // Splits the packed colour into red, green and blue in the range 0 to 1. For
                // example, 0xFF00FF00 gives (0, 1, 0).
                setColorToReplace(
                    ((itemPhotoData.chroma_key_color shr 16) and 0xff).toFloat() / 255f,
                    ((itemPhotoData.chroma_key_color shr 8) and 0xff).toFloat() / 255f,
                    ((itemPhotoData.chroma_key_color) and 0xff).toFloat() / 255f
                )
                mGpuImageChromaKey.setFilter(this)
            }
            mGpuImageChromaKey.bitmapWithFilterApplied
        } else {
            null
        }

        // Uses the overlay bitmap from the editor's pool when it is there. Otherwise Glide loads
        // it with a blocking get and puts it in the pool, so this path needs a background thread.
        // If the load yields null, the method returns, keeping the input without an overlay.
        if (itemPhotoData.itemOverlayDataEditorOverlay != null) {
            val bit = Bitmap.createBitmap(bitmapInput!!.width, bitmapInput!!.height, Bitmap.Config.ARGB_8888)
            val can = Canvas(bit)
            var bit2 = mainEditorActivity.editorOverlay?.bitmapPoolPro?.getOne(itemPhotoData.itemOverlayDataEditorOverlay!!.link)
            if (bit2 == null) {
                bit2 = Glide.with(mainEditorActivity)
                    .asBitmap()
                    .load(itemPhotoData.itemOverlayDataEditorOverlay!!.link)
                    .submit()
                    .get()
                if (bit2 != null) {
                    mainEditorActivity.editorOverlay?.bitmapPoolPro?.putOne(itemPhotoData.itemOverlayDataEditorOverlay!!.link, bit2)
                } else {
                    return
                }
            }

            // Scale the overlay to cover the input, then center it
            var width = bitmapInput!!.width
            // Integer math. For example, with a 1000x800 input, a 500x500 overlay becomes
            // 1000x1000 (dy = −100), while an 800x400 overlay first gives a height of 500, which
            // is below 800, so it becomes 1600x800.
            var height = bit2.height * width / bit2.width
            if (height < bitmapInput!!.height) {
                height = bitmapInput!!.height
                width = bit2.width * height / bit2.height
            }
            val bitTmp = Bitmap.createScaledBitmap(bit2, width, height, true)
            val dx1 = can.width / 2f - bitTmp.width / 2f
            val dy1 = can.height / 2f - bitTmp.height / 2f
            val paint = AppUtil.getPaintDefault()
            can.drawColor(0, PorterDuff.Mode.CLEAR)
            can.drawBitmap(bitmapInput!!, 0f, 0f, paint)
            // The overlay is blended over the input with its stored PorterDuff mode and alpha; the
            // input itself is drawn plainly.
            paint.xfermode = PorterDuffXfermode(itemPhotoData.itemOverlayDataEditorOverlay!!.modeDraw)
            paint.alpha = itemPhotoData.itemOverlayDataEditorOverlay!!.alpha
            can.drawBitmap(bitTmp, dx1, dy1, paint)

            bitmapInput = bit
        }

    }

    /**
     * bitmapDraw is made as a copy of bitmapAnim and then cleared, so it always has the output
     * size. With centre-inside or centre-crop, matrixBitmapDraw is recomputed; otherwise the
     * stored matrix, for example one set by touch, is reused. The shape mask is rebuilt from
     * scratch unless isShowViewMask is true. The body buffers and the snapshot are then recreated,
     * and transform data is refreshed.
     */
    fun drawBitmapInputToBitmapDraw(isNeedInitTransition: Boolean = true, isShowViewMask: Boolean = false) {
        bitmapDraw = bitmapAnim!!.copy(bitmapAnim!!.config, true)
        canvasDraw = Canvas(bitmapDraw!!)
        if (itemPhotoData.isCenterInside || itemPhotoData.isCenterCrop) {
            canvasDraw?.drawColor(0, PorterDuff.Mode.CLEAR)
            itemPhotoData.matrixBitmapDraw = Matrix()
            val dx1 = canvasDraw!!.width / 2f - bitmapInput!!.width / 2f
            val dy1 = canvasDraw!!.height / 2f - bitmapInput!!.height / 2f
            itemPhotoData.matrixBitmapDraw.setTranslate(dx1, dy1)
            val scaleX = canvasDraw!!.width.toFloat() / bitmapInput!!.width
            val scaleY = canvasDraw!!.height.toFloat() / bitmapInput!!.height
            var scaleValue = 1f
            when {
                itemPhotoData.isCenterInside -> scaleValue = min(scaleX, scaleY)
                itemPhotoData.isCenterCrop -> scaleValue = max(scaleX, scaleY)
            }
            val w = bitmapInput!!.width * scaleValue
            val h = bitmapInput!!.height * scaleValue
            // If the fitted image comes within 2 px of the canvas on either axis, the scale grows
            // by 0.01. For example, a 1080x1440 input on a 1080x1920 canvas with centre-inside
            // gives scale 1, a width gap of 0, and a final scale of 1.01.
            if (canvasDraw!!.width - w <= 2 ||
                canvasDraw!!.height - h <= 2
            ) {
                scaleValue += 0.01f
            }
            itemPhotoData.matrixBitmapDraw.postScale(
                scaleValue, scaleValue,
                dx1 + bitmapInput!!.width / 2f,
                dy1 + bitmapInput!!.height / 2f
            )
            canvasDraw?.drawBitmap(bitmapInput!!, itemPhotoData.matrixBitmapDraw, AppUtil.getPaintDefault())
        } else {
            canvasDraw?.drawColor(0, PorterDuff.Mode.CLEAR)
            canvasDraw?.drawBitmap(bitmapInput!!, itemPhotoData.matrixBitmapDraw, AppUtil.getPaintDefault())
        }
        if (!isShowViewMask) {
            bitmapMask = null
            saveMask()
            mergeMaskWithBitmapDraw(bitmapDraw!!)
        }

        bitmapDrawBody = Bitmap.createBitmap(bitmapDraw!!.width, bitmapDraw!!.height, Bitmap.Config.ARGB_8888)
        canvasDrawBody = Canvas(bitmapDrawBody!!)
        bitmapDrawCopy = bitmapDraw!!.copy(bitmapDraw!!.config, true)
        ControllerPhotos.initDataTransform(this, true)
        // Redraw and transition setup are optional so callers can batch several edits.
        if (isNeedInitTransition) {
            resetBitmapTransition()
            ControllerPhotos.initDataTransition(mainEditorActivity, this, true, true)
        }
    }

    /**
     * Replaces bitmapDraw with its masked version. Even without a mask, the reassignment runs the
     * setter and gives canvasDraw a new Canvas.
     */
    fun mergeMaskWithBitmapDraw(bmTest: Bitmap?) {
        if (bmTest == null) return
        bitmapDraw = mergeMaskWithBitmapDraw(bmTest, bitmapMask)
        Log.d(tag, "mergeMaskWithBitmapDraw")
    }

    /**
     * Returns the input unchanged when there is no mask. Otherwise it returns a new bitmap in
     * which DST_OUT has erased the pixels under the mask's opaque areas.
     */
    private fun mergeMaskWithBitmapDraw(bitmapDraw: Bitmap, bitmapMask: Bitmap?): Bitmap {
        if (bitmapMask == null) return bitmapDraw
        val paint = AppUtil.getPaintDefault()
        val b = Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        c.drawBitmap(bitmapDraw, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        c.drawBitmap(bitmapMask, 0f, 0f, paint)
        return b
    }

    /**
     * When a mask type is set, MaskUtil renders the mask at bitmapDraw size. It maps the stored
     * view and mask sizes through the saved matrix with the stored variability settings. Without a
     * mask type, the old mask is recycled and dropped.
     */
    fun saveMask() {
        if (itemPhotoData.mask_type_draw != MaskView.TypeMask.NONE) {
            if (bitmapMask == null) {
                bitmapMask = Bitmap.createBitmap(bitmapDraw!!.width, bitmapDraw!!.height, Bitmap.Config.ARGB_8888)
            }
            val m = Matrix()
            m.setValues(itemPhotoData.mask_matrix)
            bitmapMask = MaskUtil.drawMaskWithOriginSize(bitmapMask!!,
                itemPhotoData.mask_width_view, itemPhotoData.mask_height_view,
                itemPhotoData.mask_width_mask, itemPhotoData.mask_height_mask,
                itemPhotoData.mask_type_draw, itemPhotoData.mask_variability_border, itemPhotoData.mask_variability_star,
                5, itemPhotoData.mask_variability_edge, 3, itemPhotoData.mask_variability_blur, itemPhotoData.mask_invert, m)

        } else {
            AppUtil.releaseBitmap(bitmapMask)
            bitmapMask = null
        }
    }

    /**
     * Rebuilds the source with only rotation and flip applied (no filters, key or overlay), placed
     * with matrixBitmapDraw on a bitmapDraw-sized canvas. That keeps the segmentation aligned with
     * what the clip shows. It requires bitmapOrigin and bitmapDraw.
     */
    fun cutBody(onDone: () -> Unit) {
        var bitmap = bitmapOrigin!!.copy(bitmapOrigin!!.config, true)
        if (itemPhotoData.rotate != 0) {
            bitmap = UtilLib.getInstance().rotateBitmap(bitmap, itemPhotoData.rotate)
        }

        val bitmapTmp = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvasTmp = Canvas(bitmapTmp)
        val matrixTmp = Matrix()
        val dx = bitmapTmp.width / 2f
        val dy = bitmapTmp.height / 2f
        matrixTmp.postScale(itemPhotoData.flipHorizontal, itemPhotoData.flipVertical, dx, dy)
        canvasTmp.drawBitmap(bitmap, matrixTmp, AppUtil.getPaintDefault())

        val bitamap2 = Bitmap.createBitmap(bitmapDraw!!.width, bitmapDraw!!.height, Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(bitamap2)
        canvas2.drawBitmap(bitmapTmp, itemPhotoData.matrixBitmapDraw, AppUtil.getPaintDefault())
        cutBody(bitamap2, onDone)
    }

    /**
     * Downscales so the longer side is 200 px. For example, 1080x1920 first gives h = 355, which
     * is over 200, so the result is 112x200, and ratioScalePathBody = 1080 / 112 ≈ 9.64. onDone
     * runs on both success and failure, but only success sets maskBody and isCalledCutBody. The
     * segmenter is closed in the complete listener, which runs either way.
     */
    private fun cutBody(resource: Bitmap, onDone: () -> Unit) {
        var w = 200
        var h = 200 * resource.height / resource.width
        if (h > 200) {
            w = 200 * resource.width / resource.height
            h = 200
        }
        val b = Bitmap.createScaledBitmap(resource, w, h, true)
        ratioScalePathBody = bitmapDraw!!.width / b.width.toFloat()
        val options = SelfieSegmenterOptions.Builder().setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE).build()
        val segmenter = Segmentation.getClient(options)
        segmenter.process(InputImage.fromBitmap(b, 0)).addOnSuccessListener { mask ->
            // The person is where the segmenter is at least half sure; the rest is transparent.
            val buffer = mask.buffer.asFloatBuffer()
            val pixels = IntArray(mask.width * mask.height) { if (buffer.get(it) >= 0.5f) Color.WHITE else Color.TRANSPARENT }
            maskBody = Bitmap.createBitmap(pixels, mask.width, mask.height, Bitmap.Config.ARGB_8888)
            bitmapDrawBody = Bitmap.createBitmap(bitmapDraw!!.width, bitmapDraw!!.height, Bitmap.Config.ARGB_8888)
            canvasDrawBody = Canvas(bitmapDrawBody!!)
            itemPhotoData.isCalledCutBody = true
            onDone()
        }.addOnFailureListener {
            it.printStackTrace()
            onDone()
        }.addOnCompleteListener {
            segmenter.close()
        }
    }

    var bitmapEdgeBody: Bitmap?=null
    /**
     * Traces the body outline from bitmapBody, which must be at segmentation size because the path
     * is scaled by ratioScalePathBody to bitmapDraw pixels. It strokes the path three times wide
     * with an outer blur in color1, then three times at half width with a light normal blur in
     * color2, building up a glow. The result is then cropped to its content rectangle.
     */
    fun makeBitmapEdgeBody(bitmapBody: Bitmap, color1: Int = Color.YELLOW, strokeWidth: Float = 4f, color2: Int = Color.WHITE) {
        bitmapEdgeBody = Bitmap.createBitmap(bitmapDraw!!.width, bitmapDraw!!.height, Bitmap.Config.ARGB_8888)
        val canvasEdgeBody = Canvas(bitmapEdgeBody!!)
        pathBody = FindEdge().getPathEdgeOfBitmap(bitmapBody)


        val matrix = Matrix()
        matrix.setScale(ratioScalePathBody, ratioScalePathBody)
        pathBody.transform(matrix)
        val paint = AppUtil.getPaintDefault()
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = color1
        paint.strokeWidth = strokeWidth
        Log.d("kai", "strokeWidth = $strokeWidth")
        paint.maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.OUTER)
        canvasEdgeBody.drawPath(pathBody, paint)
        canvasEdgeBody.drawPath(pathBody, paint)
        canvasEdgeBody.drawPath(pathBody, paint)

        paint.color = color2
        paint.strokeWidth = strokeWidth / 2
        paint.maskFilter = BlurMaskFilter(2f, BlurMaskFilter.Blur.NORMAL)
        canvasEdgeBody.drawPath(pathBody, paint)
        canvasEdgeBody.drawPath(pathBody, paint)
        canvasEdgeBody.drawPath(pathBody, paint)


        // The crop origin is recorded even when the rectangle has a negative corner, but in that
        // case the full-size bitmap is kept.
        var maskContent = FindHorizon().getRectMaskContent(bitmapEdgeBody)
        startPointEdgeBodyCrop = PointF(maskContent.left.toFloat(), maskContent.top.toFloat())
        if (maskContent.left >= 0 && maskContent.top >= 0) {
            bitmapEdgeBody = Bitmap.createBitmap(
                bitmapEdgeBody!!, maskContent.left, maskContent.top, maskContent.width(), maskContent.height()
            )
            Log.d("kai", "startPointEdgeBodyCrop item  = ${startPointEdgeBodyCrop!!.x}")
            Log.d("kai", "startPointEdgeBodyCrop item  = ${startPointEdgeBodyCrop!!.y}")

        }
    }

    /**
     * Switches drawAnim to the body buffer and paints the effect into it at the origin, so the
     * effect bitmap needs bitmapDraw's size.
     */
    fun updateBitmapDrawWithEffect(bitmapEffect: Bitmap) {
        isDrawBitmapBody = true
        canvasDrawBody?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasDrawBody?.drawBitmap(bitmapEffect, 0f, 0f, AppUtil.getPaintDefault())
    }

    /**
     * Applies only to manual placement. It scales the translation and the scale by the ratio of
     * the new resolution to the previous one. For example, r = 1080 / 720 = 1.5 turns a
     * translation of (100, 50) and a scale of 0.8 into (150, 75) and 1.2. Scaling about the
     * translated corner keeps the top-left corner at that point, and any rotation or skew in the
     * matrix is dropped.
     */
    fun updateChangeR() {
        if (!itemPhotoData.isCenterInside && !itemPhotoData.isCenterCrop) {
            val r = mainEditorActivity.videoResolution.toFloat() / mainEditorActivity.saveVideoRatioBefore
            val matrixValue = FloatArray(9)
            itemPhotoData.matrixBitmapDraw.getValues(matrixValue)

            val trasX = matrixValue[Matrix.MTRANS_X] * r
            val trasY = matrixValue[Matrix.MTRANS_Y] * r
            val sX = matrixValue[Matrix.MSCALE_X] * r
            val sY = matrixValue[Matrix.MSCALE_Y] * r
            itemPhotoData.matrixBitmapDraw.setTranslate(trasX, trasY)
            itemPhotoData.matrixBitmapDraw.postScale(sX, sY, trasX, trasY)
        }
    }

    /**
     * Notifies ManagerPhotos only on the transition from hidden to shown.
     */
    fun showViewBorder() {
        if (!isShowBorder) {
            isShowBorder = true
            ManagerPhotos.onItemPhotoClickListener.invoke(this)
        }
    }

    fun hideViewBorder() {
        if (isShowBorder) {
            isShowBorder = false
        }
    }

    /**
     * A tap on the item pauses playback, then notifies the editor, the photo manager and the
     * generic item listener in that order.
     */
    override fun onClick(v: View) {
        when (v) {
            layout -> {
                mainEditorActivity.pausePreview()
                ManagerEditor.onItemPhotoClickListener.invoke(this, true, false)
                ManagerPhotos.onItemPhotoClickListener.invoke(this)
                ManagerPhotos.onItemClickListener.invoke()
            }
        }
    }
    /**
     * Only the transition button is handled; it opens the transition editor for this item.
     */
    override fun OnCustomClick(v: View, event: MotionEvent) {
        when (v) {
            btnTransition -> {
                Log.d(tag, "OnCustomClick btnTransition")
                ManagerEditor.onShowEditorTransition.invoke(this, false, true)
            }
        }
    }

    /**
     * The transition window is centred on the clip's last frame. For example, 1000 ms is 30 frames
     * and half is 15, so with endIndexFrame = 89 the window is (74, 104). itemDataTransition must
     * be non-null.
     */
    fun getIndexFrameTransition(): Pair<Int, Int> {
        val totalFrameOfTransition = (itemPhotoData.itemDataTransition!!.timeTransitionCurrent / 33.333332f).toInt()
        val previousDistance = totalFrameOfTransition / 2
        val endTransformCheck = itemPhotoData.endIndexFrame - previousDistance
        return Pair(endTransformCheck, endTransformCheck + totalFrameOfTransition)
    }

    /**
     * Detaches both the timeline item and the transition overlay. The bitmaps are left for
     * release.
     */
    fun destroy() {
        removeView(layout)
        removeView(layoutTransition)
    }

    /**
     * Runs on the UI thread and does nothing for a null or detached view.
     */
    private fun removeView(view: View?) {
        mainEditorActivity.runOnUiThread {
            if (view != null && view.parent != null) {
                (view.parent as ViewGroup).apply {
                    removeView(view)
                    requestLayout()
                    invalidate()
                }
            }
        }
    }

    /**
     * The new item keeps its own freshly generated id but takes the cloned data, the touch scale
     * and a copy of the source bitmap. It then goes through the normal photo init, re-applies
     * duration through the setter and rebuilds its image.
     */
    fun clone(): ItemPhoto {
        val itemPhoto = ItemPhoto(mainEditorActivity)
        val idTmp = itemPhoto.itemPhotoData.idItemPhoto
        itemPhoto.itemPhotoData = itemPhotoData.clone_2()
        itemPhoto.itemPhotoData.idItemPhoto = idTmp
        itemPhoto.scaleTouch = scaleTouch
        itemPhoto.init(bitmapOrigin!!.copy(bitmapOrigin!!.config, true), itemPhotoData.pathBitmap)
        itemPhoto.registerCallBack()
        itemPhoto.itemPhotoData.typeBackground = itemPhoto.itemPhotoData.typeBackground
        itemPhoto.duration = itemPhotoData.duration
        itemPhoto.makeBitmapDraw()
        return itemPhoto
    }

    /**
     * Touch modes: NONE ignores moves, DRAG pans, and ZOOM pans and pinch-scales.
     */
    var NONE = 0
    var DRAG = 2
    var ZOOM = 1
    var mode = NONE
    private var pointTouchStart = PointF(0f, 0f)
    /**
     * Snapshot of matrixBitmapDraw taken at ACTION_DOWN. Every move is computed from it rather
     * than accumulated.
     */
    val values = FloatArray(9)
    var mid = PointF(0f, 0f)
    var scaleTouch = 1f
    var newScale = 1f
    var oldDist = 0f
    /**
     * Edits matrixBitmapDraw directly from touch input and redraws bitmapDraw live, skipping the
     * filter pipeline. A second finger starts zoom only if the two are more than 10 px apart. Any
     * pan over 2 px or change of scale turns off centre-inside and centre-crop, so later rebuilds
     * keep the manual matrix.
     */
    fun onTouch(event: MotionEvent) {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                pointTouchStart.set(event.x, event.y)
                itemPhotoData.matrixBitmapDraw.getValues(values)
                scaleTouch = values[Matrix.MSCALE_X]
                mode = DRAG
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                oldDist = spacing(event)
                if (oldDist > 10f) {
                    midPoint(mid, event)
                    mode = ZOOM
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (mode == NONE) return
                val tx = event.x - pointTouchStart.x
                val ty = event.y - pointTouchStart.y
                // The matrix is rebuilt as translate-then-scale about the new top-left corner. For
                // example, a down scale of 1.2 with a pinch from 200 to 300 px gives 1.8. Only the
                // X scale is read back, so scaling is uniform.
                val newTransX = values[Matrix.MTRANS_X] + tx
                val newTransY = values[Matrix.MTRANS_Y] + ty
                itemPhotoData.matrixBitmapDraw.setTranslate(newTransX, newTransY)
                var ratio = 1f
                if (mode == ZOOM) {
                    val newDist = spacing(event)
                    if (newDist > 10f) {
                        val scale = newDist / oldDist
                        ratio = scale
                    }
                }
                newScale = scaleTouch * ratio
                itemPhotoData.matrixBitmapDraw.postScale(newScale, newScale, newTransX, newTransY)

                canvasDraw?.drawColor(0, PorterDuff.Mode.CLEAR)
                canvasDraw?.drawBitmap(bitmapInput!!, itemPhotoData.matrixBitmapDraw, AppUtil.getPaintDefault())
                mergeMaskWithBitmapDraw(bitmapDraw)
                Log.d(tag, "itemPhotoData.matrixBitmapDraw = ${itemPhotoData.matrixBitmapDraw}")
                if (abs(tx) > 2 || abs(ty) > 2 || newScale != scaleTouch) {
                    itemPhotoData.isCenterCrop = false
                    itemPhotoData.isCenterInside = false
                }

            }

            // Lifting any finger ends the gesture. It commits the scale, refreshes the snapshot
            // and re-runs transition and transform setup.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                mode = NONE
                scaleTouch = newScale
                bitmapDrawCopy = bitmapDraw!!.copy(bitmapDraw!!.config, true)
                reUpdateTransitionAndTransform()
            }
        }
    }
    /**
     * Distance between the first two pointers; it needs at least two.
     */
    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }
    /**
     * Average position of the first two pointers, written into point.
     */
    private fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point[x / 2] = y / 2
    }

    /**
     * A null argument removes the overlay; otherwise the result of clone() is stored. Either way
     * the image is rebuilt.
     */
    fun setOverlay(itemOverlayData: ItemOverlayData?) {
        itemPhotoData.itemOverlayDataEditorOverlay = null
        if (itemOverlayData != null) {
            itemPhotoData.itemOverlayDataEditorOverlay = itemOverlayData.clone()
        }
        makeBitmapDraw()
    }

    /**
     * Toggles the horizontal factor between 1 and −1, then rebuilds.
     */
    fun flipHorizontal() {
        itemPhotoData.flipHorizontal *= -1
        makeBitmapDraw()
    }

    /**
     * Toggles the vertical factor between 1 and −1, then rebuilds.
     */
    fun flipVertical() {
        itemPhotoData.flipVertical *= -1
        makeBitmapDraw()
    }

    /**
     * A null bitmap is ignored, and an empty path keeps the previous path. The crop flag and
     * rectangle are stored as given. Assigning bitmapOrigin rebuilds the thumbnail and the
     * recorded size before bitmapDraw is rebuilt.
     */
    fun changeBitmapOrigin(
        bitmapOriginParam: Bitmap?,
        pathBitmap: String,
        isCrop: Boolean,
        rect: Rect?
    ) {
        if (bitmapOriginParam == null) return
        if (pathBitmap.isNotEmpty()) {
            itemPhotoData.pathBitmap = pathBitmap
        }
        itemPhotoData.isCropBitmap = isCrop
        itemPhotoData.rectCrop = rect
        this.bitmapOrigin = bitmapOriginParam
        itemPhotoData.typeBackground = itemPhotoData.typeBackground
        makeBitmapDraw()
    }

    /**
     * Clears the transform types only; their times stay, and nothing is redrawn until the next
     * frame.
     */
    fun resetAllTransform() {
        itemPhotoData.typeTransformIn = TypeTransformIn.NONE
        itemPhotoData.typeTransformOut = TypeTransformOut.NONE
        itemPhotoData.typeTransformCombo = TypeTransformCombo.NONE
    }

    /**
     * Recycles the bitmaps listed below. Canvases still point at them afterwards, so the item must
     * not be drawn again.
     */
    fun release() {
        release(bitmapOrigin)
        release(bitmapBg)
        release(bitmapAnim)
        release(bitmapDraw)
        release(bitmapBackgroundBlur)
        release(bitmapDrawTmpForTransform)
        release(bitmapEdgeBody)
        release(bitmapInput)
        release(bitmapDrawCopy)

        release(bitmapTransition)
        release(maskBody)
    }

    /**
     * Skips null and already recycled bitmaps, so releasing twice does not recycle twice.
     */
    fun release(bitmap: Bitmap?) {
        if ((bitmap != null) && (!bitmap.isRecycled)) {
            bitmap.recycle()
        }
    }
}
