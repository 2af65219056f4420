/*
 * Provides a color-picker overlay for chroma keying. It scales the current photo into an
 * off-screen bitmap the size of the view and draws a draggable ring whose position is held in
 * mMatrixColor. initView must run first: it sets the listener and starting color, waits for the
 * view size, builds the scaled bitmap, and places the ring. Touches move the ring through
 * setTranslation, which samples the scaled bitmap under the ring's center. Only lifting the finger
 * reports that color through OnChooseColor.
 */
package g3.version2.editor.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

class ChromaKeyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val tag: String = "ChromaKeyView"
    val mMatrixColor = Matrix()
    val mPaintStroke = Paint()
    val mPaintFill = Paint()
    val mPaintColor = Paint()
    val mPaintTransparent = Paint()
    val mPaintBitmap = Paint()

    var mBmOrigin: Bitmap? = null
    var mOnChooseColor: OnChooseColor? = null
    var mWidthView = 0
    var mHeightView = 0

    /**
     * All sizes are scaled by 4. bmCircle's side is mRadius * 2 + strokeWhite, so 60 * 2 + 20 =
     * 140 px, which leaves room for half the white stroke on each side.
     */
    var strokeWhite = 5f * 4
    var fillWhite = 0.5f * 4
    var strokeColor = 4f * 4
    var mRadius = 15 * 4f
    var mRadiusFill = 1.25f * 4
    lateinit var bmCircle: Bitmap

    interface OnChooseColor {
        fun pickColor(color: Int)
    }

    init {
        mPaintStroke.isAntiAlias = true
        mPaintStroke.isDither = true
        mPaintStroke.strokeWidth = strokeWhite
        mPaintStroke.style = Paint.Style.STROKE
        mPaintStroke.color = Color.WHITE

        mPaintFill.isAntiAlias = true
        mPaintFill.isDither = true
        mPaintFill.strokeWidth = fillWhite
        mPaintFill.style = Paint.Style.FILL
        mPaintFill.color = Color.WHITE

        mPaintColor.isAntiAlias = true
        mPaintColor.isDither = true
        mPaintColor.strokeWidth = strokeColor
        mPaintColor.style = Paint.Style.STROKE
        // A color of 0 means nothing has been picked yet. createCircle then draws the ring with
        // mPaintTransparent's bitmap shader instead of a solid color.
        mPaintColor.color = 0

        mPaintBitmap.isAntiAlias = true
        mPaintBitmap.isDither = true
        mPaintBitmap.isFilterBitmap = true

        var bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.chroma_key_bm_transparent)
        mPaintTransparent.isAntiAlias = true
        mPaintTransparent.isDither = true
        mPaintTransparent.isFilterBitmap = true
        mPaintTransparent.strokeWidth = strokeColor
        mPaintTransparent.style = Paint.Style.STROKE
        mPaintTransparent.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        bmCircle = Bitmap.createBitmap((mRadius * 2 + strokeWhite).toInt(), (mRadius * 2 + strokeWhite).toInt(), Bitmap.Config.ARGB_8888)
    }

    fun initView(controllerPhotos: ControllerPhotos?, onChooseColor: OnChooseColor) {
        mOnChooseColor = onChooseColor
        mPaintColor.color = controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.chroma_key_color!!
        AppUtil.getWidthHeightView(this@ChromaKeyView) { width, height ->
            val itemPhotoCurrent = controllerPhotos?.itemPhotoCurrent ?: return@getWidthHeightView
            val bmOrigin = itemPhotoCurrent.bitmapOrigin ?: return@getWidthHeightView
            mWidthView = width
            mHeightView = height
            scaleBitmapByView(bmOrigin)

            // With no saved color, the ring is centered. For example, a 1080x1920 view gives a
            // translation of (540 - 70, 960 - 70) = (470, 890).
            if (mPaintColor.color == 0) {
                mMatrixColor.setTranslate((mWidthView / 2f) - (bmCircle.width / 2f), (height / 2f) - (bmCircle.height / 2f))
            } else {
                mMatrixColor.reset()
                // Otherwise the ring returns to the position stored with the photo's data as
                // matrix values.
                mMatrixColor.setValues(controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.chroma_key_matrix)
            }
            invalidate()
        }
    }

    fun scaleBitmapByView(bmSource: Bitmap) {
        var w = mWidthView * 1f
        // Fits the bitmap to the view width, then to the height if it is too tall. For a 1000x2000
        // bitmap in a 1000x1500 view, h = 2000 > 1500, so w = 1000 * 1500 / 2000 = 750 and h =
        // 1500.
        var h: Float = bmSource.height * (mWidthView / (bmSource.width * 1f))
        if (h > mHeightView) {
            w *= mHeightView / h * 1f
            h = mHeightView * 1f
        }
        val bitmapScale = Bitmap.createScaledBitmap(bmSource, w.toInt(), h.toInt(), true)
        val bitmapScaleByView = Bitmap.createBitmap(mWidthView, mHeightView, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapScaleByView)
        // Centering inside a view-sized bitmap lets touch coordinates index mBmOrigin directly,
        // with no offset or scale.
        canvas.drawBitmap(bitmapScale, (mWidthView - bitmapScale.width) / 2f, (mHeightView - bitmapScale.height) / 2f, mPaintBitmap)
        mBmOrigin = bitmapScaleByView.copy(bitmapScaleByView.config, true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing into a fresh copy keeps bmCircle blank, so rings from earlier frames never pile
        // up.
        val bmColor = createCircle()
        canvas.drawBitmap(bmColor, mMatrixColor, null)
    }

    fun createCircle(): Bitmap {
        val bmColor = bmCircle.copy(bmCircle.config, true)
        val canvas = Canvas(bmColor)
        // Layer order matters. The 20 px white stroke is drawn first, the 16 px color stroke on
        // top leaves a white rim, and a small white dot marks the sampling point.
        canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadius, mPaintStroke)
        if (mPaintColor.color != 0) {
            canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadius, mPaintColor)
        } else {
            canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadius, mPaintTransparent)
        }
        canvas.drawCircle(mRadius + strokeWhite / 2, mRadius + strokeWhite / 2, mRadiusFill, mPaintFill)
        return bmColor
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when {
            event?.action == MotionEvent.ACTION_DOWN -> {
                onActionDown(event)
                invalidate()
                return true
            }
            event?.action == MotionEvent.ACTION_MOVE -> {
                try {
                    onActionMove(event)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            event?.action == MotionEvent.ACTION_UP -> {
                onActionUp(event)
                return true
            }
            else -> return false
        }
    }

    private fun onActionDown(event: MotionEvent?) {
        setTranslation(event!!.x, event.y, {})
        invalidate()
    }

    private fun onActionMove(event: MotionEvent?) {
        setTranslation(event!!.x, event.y, {})
        invalidate()
    }

    private fun onActionUp(event: MotionEvent?) {
        // Down and move only update the ring's color and position. The listener is told only on
        // lift.
        setTranslation(event!!.x, event.y) { mOnChooseColor?.pickColor(it) }
        invalidate()
    }

    // Keeps the picker's center inside the view and reports the color under it
    fun setTranslation(x: Float, y: Float, changeColor: (Int) -> Unit) {
        // The clamps keep the ring's center within 0..width and 0..height, while half the ring may
        // go off-screen. For example, x = -30 gives left = -100, which is clamped to -70, so the
        // center is at 0.
        var left = x - bmCircle.width / 2f
        var top = y - bmCircle.height / 2f
        if (left < -(bmCircle.width / 2f)) {
            left = -(bmCircle.width / 2f)
        }
        if (left > width - bmCircle.width / 2f) {
            left = width - bmCircle.width / 2f
        }
        if (top < -(bmCircle.height / 2f)) {
            top = -(bmCircle.height / 2f)
        }
        if (top > height - bmCircle.height / 2f) {
            top = height - bmCircle.height / 2f
        }

        val bmOrigin = mBmOrigin
        if (bmOrigin != null) {
            val posX = (left + bmCircle.width / 2f).toInt()
            val posY = (top + bmCircle.height / 2f).toInt()
            // A center exactly on the right or bottom edge equals width or height, which is one
            // past the last pixel, so it is pulled back to width - 1 or height - 1.
            val pos = bmOrigin.getPixel(if (posX >= width) width - 1 else posX, if (posY >= height) height - 1 else posY)
            mPaintColor.color = pos
            changeColor(pos)
        }
        // This replaces any restored matrix with a pure translation.
        mMatrixColor.setTranslate(left, top)
    }
}
