/*
 * Shows a movable, resizable, rotatable mask shape over a photo editor canvas and reports each
 * change through OnApplyMask. setBitmap (or reDrawViewWhenChangeType) must run first, because it
 * creates the StickerMaskView. Its matrix places the mask bitmap in view coordinates, and onDraw,
 * the hit tests and every gesture read or change that matrix. onDraw hands the matrix and the
 * style values loaded from the current photo's data to MaskUtil.drawMask, then overlays a border,
 * a circle and, for circle and rectangle masks, width and height handles. dispatchTouchEvent turns
 * handle drags into bitmap resizes, one-finger drags inside the mask into translation, and
 * two-finger gestures into scale and rotation.
 */
package g3.version2.editor.customview.mask

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt

class MaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    val tag = "MaskView"

    /**
     * Source of the current photo's mask settings; setBitmap and the reDraw methods read through
     * it with !!, so a null link in that chain throws.
     */
    var mControllerPhotos: ControllerPhotos? = null
    /**
     * Created only by setMask. onDraw (for any type but NONE) and every touch event read it, so
     * touching or drawing a shaped mask before setBitmap throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mStickerBitmap: StickerMaskView
    var mPaintBitmapOrigin = Paint()
    /**
     * Snapshot of the sticker matrix at gesture start. movePoint and zoomPoint restore it before
     * applying the full delta, so moves don't pile up.
     */
    private var savedElement = Matrix()

    /**
     * Extra pixels added on each side of a handle's hit square.
     */
    private val mSizeTouch = 20

    /**
     * Gesture flags set on ACTION_DOWN and all cleared on ACTION_UP and ACTION_CANCEL.
     */
    private var mInView = false
    private var mInChangeWidth = false
    private var mInChangeHeight = false
    private var mInChangeSize = false

    /**
     * Scratch corners of the transformed mask, refilled on each isInContent call.
     */
    private val mContentDstLeftTopPoint = PointF()
    private val mContentDstRightTopPoint = PointF()
    private val mContentDstLeftBottomPoint = PointF()
    private val mContentDstRightBottomPoint = PointF()

    /**
     * Holds one of the companion constants NONE, DRAG or ZOOM.
     */
    private var mModeTouchView = 0
    /**
     * Finger spacing at second-pointer down, later the divisor for the zoom scale.
     */
    private var mOldDistance = 1f
    /**
     * Minimum finger spacing, in pixels, needed to start or apply a zoom, so the scale is never a
     * ratio of tiny distances.
     */
    private var mSpaceDistance = 10f

    private var mIsTouchView = false
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var mDx = 0f
    private var mDy = 0f
    private var mOldRotation = 0f
    private var mNewRotation = 0f

    /**
     * Reusable buffers filled by getMappedCenterPoint in constrainSticker.
     */
    private val mCenterPoint = PointF()
    private val mArrayCenterPoint = FloatArray(2)
    private val mArrayCenterTmp = FloatArray(2)

    /**
     * Handle icons decoded at natural size in initView and rescaled by resizeIcon(Activity).
     */
    private lateinit var mBmScaleHeight: Bitmap
    private lateinit var mBmScaleWidth: Bitmap
    private lateinit var mBmSizeMask: Bitmap

    /**
     * Icon size centres the drawn handles and sizes their hit squares; mSizeCircle is the radius
     * of the circle drawn in onDraw.
     */
    private var mWidthIcon = 0f
    private var mHeightIcon = 0f
    private var mSizeCircle = 0f

    /**
     * Mask bitmap size in pixels. It sizes the sticker bitmap, the border bitmap and the shape
     * passed to MaskUtil.drawMask.
     */
    var mWidthMask = 0
    var mHeightMask = 0

    private var mPaintMask = Paint()
    private var mPaintMaskStroke = Paint()
    private var mColorMaskBorder = Color.parseColor("#FFFFFF")

    var showBorder = true

    var mWidthView = 0
    var mHeightView = 0

    /**
     * With NONE, onDraw draws nothing and the handle branches in touch handling never match.
     */
    var mTypeDraw : TypeMask = TypeMask.NONE
    var mModeInvert : TypeInvert = TypeInvert.OUTWARD


    /**
     * Style values read from the photo data and passed unchanged to MaskUtil.drawMask.
     */
    var variabilityBlur = 0
    var variabilityBorder = 0
    var variabilityStar = 0
    var variabilityEdge = 0

    var mOnApplyMask : OnApplyMask? = null

    interface OnApplyMask {
        /**
         * Default body is empty, so implementers override only if they need the notification.
         */
        fun onApply() {}
    }
    enum class TypeMask {
        NONE, SPLIT, FILM, CIRCLE, RECTANGLE, HEART, STAR, POLYGON
    }

    enum class TypeInvert {
        INWARD, OUTWARD
    }

    /**
     * Forces software rendering for this view, then sets up the paints. The white 4 px stroke
     * paint draws both the border and the circle.
     */
    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        mPaintBitmapOrigin.isAntiAlias = true
        mPaintBitmapOrigin.isDither = true
        mPaintBitmapOrigin.isFilterBitmap = true

        mPaintMask = Paint()
        mPaintMask.isAntiAlias = true
        mPaintMask.isDither = true
        mPaintMask.isFilterBitmap = true
        mPaintMask.color = Color.BLACK
        mPaintMask.style = Paint.Style.FILL

        mPaintMaskStroke = Paint()
        mPaintMaskStroke.isAntiAlias = true
        mPaintMaskStroke.isDither = true
        mPaintMaskStroke.isFilterBitmap = true
        mPaintMaskStroke.color = mColorMaskBorder
        mPaintMaskStroke.style = Paint.Style.STROKE
        mPaintMaskStroke.strokeWidth = 4f

        initView()
    }


    /**
     * Width and height of the icons are taken from the height icon only; resizeIcon later makes
     * all three the same square size.
     */
    private fun initView() {
        mBmScaleHeight = BitmapFactory.decodeResource(resources, R.drawable.mask_ic_movey)
        mWidthIcon = mBmScaleHeight.width.toFloat()
        mHeightIcon = mBmScaleHeight.height.toFloat()
        mBmScaleWidth = BitmapFactory.decodeResource(resources, R.drawable.mask_ic_movex)
        mBmSizeMask = BitmapFactory.decodeResource(resources, R.drawable.mask_ic_arrow)
    }


    /**
     * Returns a new filtered copy at the given size; the input bitmap is left as is.
     */
    private fun resizeIcon(bmIcon: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        return Bitmap.createScaledBitmap(bmIcon, newWidth, newHeight, true)
    }

    /**
     * Loads the mask type, invert mode and style values from the current photo. With no mask yet
     * it builds a square mask of two thirds of the view width, centred. For a 1080 px wide view
     * that is a 720 px mask translated to x = (1080 - 720) / 2 = 180. Otherwise it restores the
     * stored size and matrix.
     */
    fun setBitmap(
        controllerPhotos: ControllerPhotos?,
        widthView: Int,
        heightView: Int,
        callbackApplyMask: OnApplyMask
    ) {
        mControllerPhotos = controllerPhotos
        mOnApplyMask = callbackApplyMask

        mTypeDraw = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_type_draw!!
        mModeInvert = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_invert!!
        variabilityBlur = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_blur!!
        variabilityBorder = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_border!!
        variabilityStar = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_star!!
        variabilityEdge = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_edge!!

        mWidthView = widthView
        mHeightView = heightView

        if (mTypeDraw == TypeMask.NONE) {
            mWidthMask = (mWidthView.toFloat() / 1.5f).toInt()
            mHeightMask = mWidthMask

            setMask()
            setMatrixDefault(mWidthMask, mHeightMask)

            // Icon sizing needs the editor activity to read the screen width.
            resizeIcon(mControllerPhotos?.itemPhotoCurrent?.mainEditorActivity!!)

            invalidate()
        } else {
            mWidthMask = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_width_mask!!
            mHeightMask = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_height_mask!!

            setMask()

            resizeIcon(mControllerPhotos?.itemPhotoCurrent?.mainEditorActivity!!)

            // Must come after setMask, because setMask replaces the sticker whose matrix receives
            // the stored values.
            mStickerBitmap.getmMatrix().setValues(controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_matrix)

            invalidate()
        }
    }

    /**
     * Makes a transparent bitmap of the current mask size and wraps it in a new sticker. The
     * previous sticker object is dropped, so callers set a position afterwards.
     */
    fun setMask() {
        // Set sticker default value
        val tmpZ = Bitmap.createBitmap(mWidthMask, mHeightMask, Bitmap.Config.ARGB_8888)
        mStickerBitmap = StickerMaskView(tmpZ, mWidthMask, mHeightMask)
    }

    /**
     * setTranslate replaces the whole matrix, so any earlier rotation or scale is discarded and
     * the mask is centred in the view.
     */
    fun setMatrixDefault(wSticker: Int, hSticker: Int) {
        mStickerBitmap.getmMatrix().setTranslate(
            (mWidthView - wSticker) / 2f,
            (mHeightView - hSticker) / 2f
        )
    }

    /**
     * Icons become squares of 6 % of the screen width. For 1080 px that is 64 px (64.8 truncated),
     * with a circle radius of 12.8 px.
     */
    fun resizeIcon(act: Activity) {
        val sizeIcon = (AppUtil.getWidthScreen(act).toFloat() * 0.06f).toInt()
        mSizeCircle = sizeIcon.toFloat() * 0.2f

        mBmScaleHeight = resizeIcon(mBmScaleHeight, sizeIcon, sizeIcon)
        mBmScaleWidth = resizeIcon(mBmScaleWidth, sizeIcon, sizeIcon)
        mBmSizeMask = resizeIcon(mBmSizeMask, sizeIcon, sizeIcon)
        mWidthIcon = mBmScaleHeight.width.toFloat()
        mHeightIcon = mBmScaleHeight.height.toFloat()
    }

    /**
     * Reloads only the style values; the mask size and matrix stay as they are. It then redraws
     * and notifies the listener.
     */
    fun reDrawView(controllerPhotos: ControllerPhotos?) {
        mTypeDraw = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_type_draw!!
        mModeInvert = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_invert!!
        variabilityBlur = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_blur!!
        variabilityBorder =
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_border!!
        variabilityStar = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_star!!
        variabilityEdge = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_edge!!

        invalidate()

        mOnApplyMask?.onApply()


    }

    /**
     * Resets size and position for a new type. FILM becomes a wide strip: a 1080×1920 view gives
     * width 1920 × 9 = 17280 and height 1920 / 2.5 = 768. Centring it puts its left edge at (1080
     * - 17280) / 2 = -8100. Every other type gets the centred two-thirds square.
     */
    fun reDrawViewWhenChangeType(controllerPhotos: ControllerPhotos?) {
        mTypeDraw = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_type_draw!!
        mModeInvert = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_invert!!
        variabilityBlur = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_blur!!
        variabilityBorder =
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_border!!
        variabilityStar = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_star!!
        variabilityEdge = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_edge!!

        if (mTypeDraw == TypeMask.FILM) {
            mWidthMask = if (mWidthView < mHeightView) {
                (mHeightView.toFloat() * 9f).toInt()
            } else {
                (mWidthView.toFloat() * 9f).toInt()
            }

            mHeightMask = (mHeightView.toFloat() / 2.5f).toInt()
        } else {
            mWidthMask = (mWidthView.toFloat() / 1.5f).toInt()
            mHeightMask = mWidthMask
        }
        setMask()
        setMatrixDefault(mWidthMask, mHeightMask)

        invalidate()


        mOnApplyMask?.onApply()
    }

    /**
     * Adds the drag delta to the width, with a floor of 1, and rescales the sticker bitmap to the
     * new size. The post-translate shifts by half the change along the screen x axis, so an
     * unrotated mask keeps its centre. For example, going from 720 to 740 shifts it by -10.
     */
    fun scaleWidthResolution(variability: Int) {
        val oldWidth = mWidthMask
        mWidthMask += variability

        if (mWidthMask < 1) {
            mWidthMask = 1
        }

        val x = mWidthMask
        val y = mHeightMask
        val resize = Bitmap.createScaledBitmap(mStickerBitmap.bitmap, x, y, true)
        mStickerBitmap.changeSticker(resize, x, y)
        mStickerBitmap.getmMatrix().postTranslate((oldWidth - x) / 2f, 0f)

    }


    /**
     * Same as the width version for height. The caller passes touchStartY - event.y, so dragging
     * upward makes the mask taller.
     */
    fun scaleHeightResolution(variability: Int) {
        val oldHeight = mHeightMask
        mHeightMask += variability

        if (mHeightMask < 1) {
            mHeightMask = 1
        }

        val y = mHeightMask
        val x = mWidthMask
        val resvert = Bitmap.createScaledBitmap(mStickerBitmap.bitmap, x, y, true)
        mStickerBitmap.changeSticker(resvert, x, y)
        mStickerBitmap.getmMatrix().postTranslate(0f, (oldHeight - y) / 2f)
    }


    /**
     * Draws only when a mask type is chosen. drawMask returns the shape path in mask-local
     * coordinates, which the border reuses.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (mTypeDraw != TypeMask.NONE) {
            val resultPathDraw = MaskUtil.drawMask(
                canvas, mWidthView, mHeightView, mWidthMask, mHeightMask,
                mTypeDraw, variabilityBorder, variabilityStar, minStar, variabilityEdge, minEdge, variabilityBlur, mModeInvert, mStickerBitmap.getmMatrix()
            )

            // Update dst points of sticker matrix
            mStickerBitmap.getmMatrix().mapPoints(mStickerBitmap.mapPointsDst, mStickerBitmap.mapPointsSrc)

            // The border is stroked into a mask-sized bitmap and drawn through the same matrix, so
            // it follows every move, scale and rotation. A new bitmap is made on each frame.
            if (showBorder) {
                // Create border mask
                canvas.drawBitmap(
                    createMaskBorder(resultPathDraw), mStickerBitmap.getmMatrix(),
                    mPaintBitmapOrigin
                )

                // Draw circle change size
                canvas.drawCircle(
                    mStickerBitmap.mapPointsDst[8], mStickerBitmap.mapPointsDst[9],
                    mSizeCircle,
                    mPaintMaskStroke
                )

            }

            // Get values from mStickerBitmap matrix
            val arrayMatrixValues = FloatArray(9)
            // values[1] is MSKEW_X, which is -s·sinθ for a rotation θ at scale s, and values[0] is
            // s·cosθ. atan2 therefore gives -θ, and the negation restores θ, rounded to a whole
            // degree. At 30° this gives atan2(-0.5s, 0.866s) = -30, so angleRotation is 30.
            mStickerBitmap.getmMatrix().getValues(arrayMatrixValues)

            val angle =
                (kotlin.math.atan2(arrayMatrixValues.get(1).toDouble(), arrayMatrixValues.get(0).toDouble()) * (180 / Math.PI)).roundToInt()
                    .toFloat()
            val angleRotation = -angle


            val mtx = Matrix()
            // Handles exist only for circle and rectangle masks, matching the checks in
            // dispatchTouchEvent.
            if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                // Draw change height icon
                mtx.reset()
                // Centres the icon on its handle point, then turns it by the mask's angle around
                // that point so it stays aligned with the shape.
                mtx.setTranslate(
                    mStickerBitmap.mapPointsDst[10] - mWidthIcon / 2,
                    mStickerBitmap.mapPointsDst[11] - mHeightIcon / 2
                )
                mtx.postRotate(
                    angleRotation,
                    mStickerBitmap.mapPointsDst[10],
                    mStickerBitmap.mapPointsDst[11]
                )
                canvas.drawBitmap(mBmScaleHeight, mtx, mPaintBitmapOrigin)


                // Draw change width icon
                mtx.reset()
                mtx.setTranslate(
                    mStickerBitmap.mapPointsDst[12] - mWidthIcon / 2,
                    mStickerBitmap.mapPointsDst[13] - mHeightIcon / 2
                )
                mtx.postRotate(
                    angleRotation,
                    mStickerBitmap.mapPointsDst[12],
                    mStickerBitmap.mapPointsDst[13]
                )
                canvas.drawBitmap(mBmScaleWidth, mtx, mPaintBitmapOrigin)

            }
        }
    }

    /**
     * Draws the path with the stroke paint into a fresh transparent bitmap of the mask's size; any
     * stroke beyond the bitmap bounds is clipped.
     */
    fun createMaskBorder(pathDraw: Path): Bitmap {
        // Create border mask
        val bm = Bitmap.createBitmap(mWidthMask, mHeightMask, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        canvas.drawPath(pathDraw, mPaintMaskStroke)
        return bm
    }


    /**
     * Handles touches here rather than in onTouchEvent and returns true for every event. The view
     * therefore keeps the whole gesture, and its own onTouchEvent is never reached.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val evX = event.x
        val evY = event.y
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                mIsTouchView = true

                // Handles are tested before the mask body, so a touch on a handle that overlaps
                // the mask resizes rather than drags.
                if (isChangeWidth(evX, evY) && (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE)) {
                    if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                        mInChangeWidth = true
                        touchStartX = event.x
                        touchStartY = event.y
                    }
                } else if (isChangeHeight(evX, evY) && (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE)) {
                    if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                        mInChangeHeight = true
                        touchStartX = event.x
                        touchStartY = event.y
                    }
                } else if (isFocusSticker(evX, evY)) {
                    mModeTouchView = DRAG

                    mInView = true
                    touchStartX = event.x
                    touchStartY = event.y
                    savedElement.set(mStickerBitmap.getmMatrix())
                    invalidate()
                } else if (mInChangeWidth || mInChangeHeight || mInChangeSize) {

                } else {
                    touchStartX = event.x
                    touchStartY = event.y
                    savedElement.set(mStickerBitmap.getmMatrix())
                    invalidate()
                }
            }
            // A second finger may start a zoom. The isFocusSticker result is not used.
            MotionEvent.ACTION_POINTER_DOWN -> {
                isFocusSticker(evX, evY)
                actionPointerDown(event)
            }
            MotionEvent.ACTION_MOVE -> {
                // Width and height moves reset the start point each time, so their deltas are per
                // event. Drag and zoom instead measure from the start against savedElement.
                if (mIsTouchView) {
                    if (mInChangeWidth) {
                        if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                            scaleWidthResolution((event.x - touchStartX).toInt())
                            invalidate()
                            touchStartX = evX
                            touchStartY = evY
                        }
                    }


                    if (mInChangeHeight) {
                        if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                            scaleHeightResolution((touchStartY - event.y).toInt())
                            invalidate()
                            touchStartX = evX
                            touchStartY = evY
                        }
                    }

                    if (mInView) {
                        movePoint(event)
                        invalidate()
                    }

                    // zoomPoint runs on every move. It changes scale and rotation only in ZOOM
                    // mode but always clamps the centre into the view.
                    zoomPoint(event)
                    invalidate()

                    mOnApplyMask?.onApply()
                }
            }
            // mModeTouchView is left unchanged here; only ACTION_POINTER_UP sets it to NONE.
            MotionEvent.ACTION_UP -> {
                mIsTouchView = false
                mInChangeSize = false
                mInChangeWidth = false
                mInChangeHeight = false
                mInView = false
            }
            MotionEvent.ACTION_CANCEL -> {
                mIsTouchView = false
                mInChangeSize = false
                mInChangeWidth = false
                mInChangeHeight = false
                mInView = false
            }
            // Lifting any finger while others stay down ends the zoom mode.
            MotionEvent.ACTION_POINTER_UP -> mModeTouchView = NONE
        }
        return true
    }


    private fun isFocusSticker(x: Float, y: Float): Boolean {
        return isInContent(x, y, mStickerBitmap)
    }

    /**
     * Maps the bitmap's four corners through the matrix by hand (x' = a·x + b·y + tx, y' = c·x +
     * d·y + ty, ignoring the perspective row). It then casts a ray to the right from the touch,
     * one edge at a time, wrapping from the last corner to the first. Horizontal edges are
     * skipped. Each edge whose half-open y range holds the touch, and whose x at that y lies right
     * of the touch, flips the result, so an odd count means inside. For a 100×100 square at the
     * origin, touch (50,50) crosses only the x = 100 edge and returns true; touch (150,50) crosses
     * none and returns false.
     */
    private fun isInContent(touchX: Float, touchY: Float, currentSticker: StickerMaskView): Boolean {
        // Get values from sticker matrix
        val arrayMatrixValues = FloatArray(9)
        currentSticker.getmMatrix().getValues(arrayMatrixValues)

        mContentDstLeftTopPoint.x = arrayMatrixValues[0] * 0 + arrayMatrixValues[1] * 0 + arrayMatrixValues[2]
        mContentDstLeftTopPoint.y = arrayMatrixValues[3] * 0 + arrayMatrixValues[4] * 0 + arrayMatrixValues[5]

        mContentDstRightTopPoint.x = arrayMatrixValues[0] * currentSticker.bitmap.width + arrayMatrixValues[1] * 0 + arrayMatrixValues[2]
        mContentDstRightTopPoint.y = arrayMatrixValues[3] * currentSticker.bitmap.width + arrayMatrixValues[4] * 0 + arrayMatrixValues[5]

        mContentDstLeftBottomPoint.x = arrayMatrixValues[0] * 0 + arrayMatrixValues[1] * currentSticker.bitmap.height + arrayMatrixValues[2]
        mContentDstLeftBottomPoint.y = arrayMatrixValues[3] * 0 + arrayMatrixValues[4] * currentSticker.bitmap.height + arrayMatrixValues[5]

        mContentDstRightBottomPoint.x = arrayMatrixValues[0] * currentSticker.bitmap.width + arrayMatrixValues[1] * currentSticker.bitmap.height + arrayMatrixValues[2]
        mContentDstRightBottomPoint.y = arrayMatrixValues[3] * currentSticker.bitmap.width + arrayMatrixValues[4] * currentSticker.bitmap.height + arrayMatrixValues[5]

        // Check touch inside content
        val f = PointF(touchX, touchY)
        var c = false
        for (i in arrayOf(mContentDstLeftTopPoint, mContentDstRightTopPoint, mContentDstRightBottomPoint, mContentDstLeftBottomPoint).indices) {
            if (arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                )[i].y != arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                )[(i + 1) % arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                ).size].y
                && (f.y >= arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                ).get(i).y.coerceAtMost(
                    arrayOf(
                        mContentDstLeftTopPoint,
                        mContentDstRightTopPoint,
                        mContentDstRightBottomPoint,
                        mContentDstLeftBottomPoint
                    )
                        .get(
                            (i + 1) % arrayOf(
                                mContentDstLeftTopPoint,
                                mContentDstRightTopPoint,
                                mContentDstRightBottomPoint,
                                mContentDstLeftBottomPoint
                            ).size
                        ).y
                ))
                && f.y < arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                ).get(i).y
                    .coerceAtLeast(
                        arrayOf(
                            mContentDstLeftTopPoint,
                            mContentDstRightTopPoint,
                            mContentDstRightBottomPoint,
                            mContentDstLeftBottomPoint,
                        )
                            .get((i + 1) % arrayOf(
                                mContentDstLeftTopPoint,
                                mContentDstRightTopPoint,
                                mContentDstRightBottomPoint,
                                mContentDstLeftBottomPoint,
                            ).size)
                            .y
                    )
                && (f.y - arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                )
                    .get(i).y).toDouble() * (arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                )
                    .get((i + 1) % arrayOf(
                        mContentDstLeftTopPoint,
                        mContentDstRightTopPoint,
                        mContentDstRightBottomPoint,
                        mContentDstLeftBottomPoint
                    ).size).x - arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                )
                    .get(i).x) / (arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint,
                )
                    .get((i + 1) % arrayOf(
                        mContentDstLeftTopPoint,
                        mContentDstRightTopPoint,
                        mContentDstRightBottomPoint,
                        mContentDstLeftBottomPoint,
                    ).size).y - arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint,
                )
                    .get(i).y) + arrayOf(
                    mContentDstLeftTopPoint,
                    mContentDstRightTopPoint,
                    mContentDstRightBottomPoint,
                    mContentDstLeftBottomPoint
                )
                    .get(i).x > f.x
            ) {
                // The half-open y test counts a ray through a shared corner once, not twice.
                c = !c
            }
        }

        return c
    }


    private fun isChangeSize(x: Float, y: Float): Boolean {
        val drawableRect = RectF(
            mStickerBitmap.mapPointsDst[14] - mWidthIcon / 2 - mSizeTouch,
            mStickerBitmap.mapPointsDst[15] - mHeightIcon / 2 - mSizeTouch,
            mStickerBitmap.mapPointsDst[14] + mWidthIcon / 2 + mSizeTouch,
            mStickerBitmap.mapPointsDst[15] + mHeightIcon / 2 + mSizeTouch
        )
        return drawableRect.contains(x, y)
    }

    /**
     * Axis-aligned square around the width handle point, even when the mask is rotated. With a 64
     * px icon it reaches 32 + 20 = 52 px on each side. Both axes use mWidthIcon.
     */
    private fun isChangeWidth(x: Float, y: Float): Boolean {
        val drawableRect = RectF(
            mStickerBitmap.mapPointsDst[12] - mWidthIcon / 2 - mSizeTouch,
            mStickerBitmap.mapPointsDst[13] - mWidthIcon / 2 - mSizeTouch,
            mStickerBitmap.mapPointsDst[12] + mWidthIcon / 2 + mSizeTouch,
            mStickerBitmap.mapPointsDst[13] + mWidthIcon / 2 + mSizeTouch
        )
        return drawableRect.contains(x, y)
    }

    /**
     * Same square test around the height handle point.
     */
    private fun isChangeHeight(x: Float, y: Float): Boolean {
        val drawableRect = RectF(
            mStickerBitmap.mapPointsDst[10] - mWidthIcon / 2 - mSizeTouch,
            mStickerBitmap.mapPointsDst[11] - mWidthIcon / 2 - mSizeTouch,
            mStickerBitmap.mapPointsDst[10] + mWidthIcon / 2 + mSizeTouch,
            mStickerBitmap.mapPointsDst[11] + mWidthIcon / 2 + mSizeTouch
        )
        return drawableRect.contains(x, y)
    }


    /**
     * Shifts the whole mask just enough to bring its mapped centre back inside the view; for
     * example, a centre at x = -30 gives deltaX = 30. Only the centre is clamped, so most of the
     * mask can still sit off screen.
     */
    fun constrainSticker() {
        // Get center point
        mStickerBitmap.getMappedCenterPoint(mCenterPoint, mArrayCenterPoint, mArrayCenterTmp)

        var deltaX = 0f
        var deltaY = 0f
        if (mCenterPoint.x < 0) {
            deltaX = -mCenterPoint.x
        }
        if (mCenterPoint.x > mWidthView) {
            deltaX = mWidthView - mCenterPoint.x
        }
        if (mCenterPoint.y < 0) {
            deltaY = -mCenterPoint.y
        }
        if (mCenterPoint.y > mHeightView) {
            deltaY = mHeightView - mCenterPoint.y
        }

        // Set post translate sticker
        mStickerBitmap.getmMatrix().postTranslate(deltaX, deltaY)
    }


    /**
     * Rebuilds the matrix from the snapshot plus the total finger travel since ACTION_DOWN. It
     * acts only in DRAG mode.
     */
    private fun movePoint(event: MotionEvent) {
        mDx = event.x - touchStartX
        mDy = event.y - touchStartY
        if (mModeTouchView == DRAG) {
            // Restore saved matrix
            mStickerBitmap.getmMatrix().set(savedElement)

            mStickerBitmap.getmMatrix().postTranslate(mDx, mDy)

            // Constrain sticker
            constrainSticker()
        }
    }

    /**
     * Scale is the current finger spacing over the spacing at pointer down, applied to the
     * snapshot around the circle point. Going from 200 to 300 px gives 1.5, while 15 px gives
     * 0.075, which is raised to LIMIT_ZOOM_OUT (0.1). The twist since pointer down is then added
     * around the same point.
     */
    private fun zoomPoint(event: MotionEvent) {
        mDx = event.x - touchStartX
        mDy = event.y - touchStartY
        if (mModeTouchView == ZOOM) {
            val newDistance = spacing(event)
            if (newDistance > mSpaceDistance) {
                // Restore saved matrix
                mStickerBitmap.getmMatrix().set(savedElement)

                // Scale sticker
                var scale = (newDistance / mOldDistance)
                if (scale < LIMIT_ZOOM_OUT) {
                    scale = LIMIT_ZOOM_OUT
                }
                mStickerBitmap.getmMatrix().postScale(
                    scale, scale,
                    mStickerBitmap.mapPointsDst[8], mStickerBitmap.mapPointsDst[9]
                )
            }

            // Rotate sticker
            mNewRotation = rotation(event)
            val angleRotation = mNewRotation - mOldRotation
            mStickerBitmap.getmMatrix().postRotate(
                angleRotation,
                mStickerBitmap.mapPointsDst[8], mStickerBitmap.mapPointsDst[9]
            )
        }
        constrainSticker()
    }

    /**
     * Enters ZOOM, with a fresh snapshot, only if the fingers are more than mSpaceDistance apart;
     * otherwise the mode is left as it was. The rotation baseline is recorded in both cases.
     */
    private fun actionPointerDown(event: MotionEvent) {
        mOldDistance = spacing(event)
        if (mOldDistance > mSpaceDistance) {
            savedElement.set(mStickerBitmap.getmMatrix())
            mModeTouchView = ZOOM
        }
        mOldRotation = rotation(event)
    }


    /**
     * Distance between pointer indices 0 and 1, so it is only called when a second pointer is
     * down: from ACTION_POINTER_DOWN, or in ZOOM mode, which ACTION_POINTER_UP ends.
     */
    fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x.toDouble() * x + y.toDouble() * y).toFloat()
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180; a delta of (100,
     * 100) gives 45. A jump across ±180 produces a 360° step, which postRotate treats as the same
     * turn.
     */
    fun rotation(event: MotionEvent): Float {
        val delta_x = (event.getX(0) - event.getX(1)).toDouble()
        val delta_y = (event.getY(0) - event.getY(1)).toDouble()
        val radians = atan2(delta_y, delta_x)
        return Math.toDegrees(radians).toFloat()
    }


    /**
     * Touch modes stored in mModeTouchView, the zoom floor, and the minimum star and edge values
     * passed to MaskUtil.drawMask.
     */
    companion object {
        const val NONE = 0
        const val DRAG = 1
        const val ZOOM = 2
        const val LIMIT_ZOOM_OUT = 0.1f

        const val minStar = 5
        const val minEdge = 3
    }


}
