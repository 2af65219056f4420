/*
 * Draws a horizontal ruler: a rounded bar with evenly spaced stops, labels under the even stops,
 * and a thumb bitmap the user drags and that snaps to the nearest stop on release. The stops come
 * from mDataRuler, and MAX_DURATION is always its last index. onSizeChanged computes the ruler
 * geometry that drawing, touch handling and setProgress all read. Touch events move the shared
 * Control position, and calcDuration turns that x into a clamped stop index. The listener gets
 * onChangeTouch on every press and onChangeDuration only when a release lands on a different stop.
 */
package g3.gifphoto.view.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import g3.gifphoto.modulelistphotovideogif.R

/**
 * A custom view with no styled attributes of its own; it sizes itself in onMeasure and redraws on
 * every touch event.
 */
class UIHomeCustomDurationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * These sizes start in dp and are overwritten with pixel values in init, so after construction
     * they hold pixels.
     */
    private var mRulerMarginLeftRight = 30F
    private var mCornerBackground = 30F
    private val mColorBackground = "#58476F"
    private var mWidthBackground = 15F


    private val mColorDot = "#FFFFFF"
    private val mCornerDot = 2F

    private val mColorText = "#FFFFFF"
    private var mTextSize = 10F
    private var mTextMarginTop = 10F

    private val mColorTextSelected = "#FFFFFF"
    private var mTextSizeSelected = 14F
    private var mSizeBitmap = 30F
    private var mBmThumb: Bitmap? = null
    private var mHeightView: Int = 0
    private var mWidthView: Int = 0
    private var mControl: Control? = null



    /**
     * The last valid index into mDataRuler and the number of gaps between stops; the default of 20
     * gives the 21 stops built in init.
     */
    private var MAX_DURATION = 20
    private var MIN_DURATION = 0
    private var mRectText: Rect? = null
    private var mRectTextSelected: Rect? = null

    private var mRulerWidth: Float = 0F
    private var mRulerStart: Float = 0F
    private var mRulerEnd: Float = 0F
    /**
     * mDurationCurrent is the committed stop, mDurationSelected is the stop shown while dragging,
     * and mDurationChange is the result of the last snap.
     */
    private var mDurationChange = 0
    private var mDurationCurrent = 0
    private var mDurationSelected = 0
    private var mOnDurationChangeListener: OnDurationChangeListener? = null
    private var mPaintBackground: Paint? = null
    private var mPaintText: Paint? = null
    private var mPaintTextSelected: Paint? = null
    private var mPaintDot: Paint? = null
    private val mDataRuler = arrayListOf<DataRuler>()

    /**
     * The last x seen during a gesture, so each move applies only the delta since the previous
     * event.
     */
    var mDownXChange = 0F
    var mDownYChange = 0F
    private var mIsTouchView = false
    private var mTypeTouch: TypeTouchView = TypeTouchView.UP

    enum class TypeTouchView {
        DOWN, MOVE, UP
    }

    /**
     * arr must not be null. The thumb is not repositioned here; it moves only on the next resize,
     * setProgress call or touch.
     */
    fun setDataRuler(arr: ArrayList<DataRuler>?) {
        mDataRuler.clear()
        mDataRuler.addAll(arr!!)
        MAX_DURATION = mDataRuler.size - 1
        invalidate()
    }

    /**
     * Only the label drawn above the bar while dragging uses this font.
     */
    fun setTypeFontSelected(idFont: Int) {
        val font = ResourcesCompat.getFont(context,idFont)
        mPaintTextSelected!!.typeface = font
        invalidate()
    }

    init {
        init(context)
    }

    private fun init(context: Context) {
        // Pixels equal dp times densityDpi/160, so at 320 dpi the 30 dp margin becomes 60 px.
        mRulerMarginLeftRight = convertDpToPixel(mRulerMarginLeftRight, context)
        mCornerBackground = convertDpToPixel(mCornerBackground, context)
        mWidthBackground = convertDpToPixel(mWidthBackground, context)

        mTextSize = convertDpToPixel(mTextSize, context)
        mTextSizeSelected = convertDpToPixel(mTextSizeSelected, context)
        mTextMarginTop = convertDpToPixel(mTextMarginTop, context)

        mSizeBitmap = convertDpToPixel(mSizeBitmap, context)

        // The decoded icon is replaced by a square copy mSizeBitmap pixels wide.
        mBmThumb = BitmapFactory.decodeResource(this.resources, R.drawable.ic_button_speed)
        mBmThumb = Bitmap.createScaledBitmap(
            mBmThumb!!,
            mSizeBitmap.toInt(),
            mSizeBitmap.toInt(),
            true
        )

        mDataRuler.clear()
        // The default stops are labelled x_0 to x_20, and each value equals its index.
        for (i in 0..MAX_DURATION) {
            val format = "x_$i"
            mDataRuler.add(DataRuler(i, format,i.toFloat()))
        }

        mRectText = Rect()
        mRectTextSelected = Rect()

        mPaintBackground = Paint()
        mPaintBackground?.run {
            isAntiAlias = true
            color = Color.parseColor(mColorBackground)
            style = Paint.Style.FILL
        }

        mPaintDot = Paint()
        mPaintDot?.run {
            isAntiAlias = true
            color = Color.parseColor(mColorDot)
            style = Paint.Style.FILL
        }

        mPaintText = Paint()
        mPaintText?.run {
            textSize = mTextSize
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = Color.parseColor(mColorText)
            // Partly transparent, so the plain labels look dimmer than the selected one.
            alpha = 150
        }

        mPaintTextSelected = Paint()
        mPaintTextSelected?.run {
            textSize = mTextSizeSelected
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = Color.parseColor(mColorTextSelected)
        }

        mControl = Control()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRuler(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mHeightView = h
        mWidthView = w
        // With w = 1000 and a 60 px margin, the ruler runs from 60 to 940 (880 wide), each of the
        // 20 steps is 44 px, and stop 5 puts the thumb at 280.
        mRulerStart = mRulerMarginLeftRight
        mRulerEnd = w - mRulerMarginLeftRight
        mRulerWidth = mRulerEnd - mRulerStart

        mControl!!.pointX = mRulerWidth / MAX_DURATION * mDurationCurrent + mRulerMarginLeftRight
        mControl!!.pointY = h / 2F

    }

    /**
     * Draws in layers: bar, then labels and dots, then the thumb, then the floating label on top.
     */
    private fun drawRuler(canvas: Canvas) {
        // The bar is mWidthBackground tall and centred vertically.
        val rectBackground: RectF = RectF(
            mRulerStart,
            ((mHeightView - mWidthBackground) / 2),
            mRulerEnd,
            ((mHeightView + mWidthBackground) / 2)
        )
        canvas.drawRoundRect(
            rectBackground,
            mCornerBackground,
            mCornerBackground,
            mPaintBackground!!
        )

        for (i in 0..MAX_DURATION) {
            val pointX: Float = mRulerStart + (mRulerWidth / MAX_DURATION) * i

            // Only even stops get a label, centred on the stop and placed below the bar.
            if ((i % 2) == 0) {
                val text: String = mDataRuler[i].valueDisplay
                mPaintText!!.getTextBounds(text, 0, text.length, mRectText)
                // đoan vẽ text
                val textcX =
                    mRulerStart - mRectText!!.width() / 2F + (mRulerWidth / MAX_DURATION) * i
                val textcY = mHeightView / 2F + mWidthBackground + mTextMarginTop
                canvas.drawText(text, textcX, textcY, mPaintText!!)
            }
            // đoan vẽ dot
            if (i > 0 && i < MAX_DURATION) {
                // The two end stops get no dot because the bar's rounded ends already mark them.
                canvas.drawCircle(pointX, mHeightView / 2F, mCornerDot, mPaintDot!!)
            }
        }


        // đoan vẽ bitmap
        canvas.drawBitmap(
            mBmThumb!!,
            (mControl!!.pointX - mBmThumb!!.width / 2F),
            (mControl!!.pointY - mBmThumb!!.height / 2F),
            Paint()
        )

        // đoan vẽ textSelected
        if (mTypeTouch == TypeTouchView.MOVE) {
            // Shown only during a drag, above the bar at the stop nearest the thumb, so it follows
            // the finger in steps.
            val textSelected: String = mDataRuler[mDurationSelected].valueDisplay
            mPaintTextSelected!!.getTextBounds(
                textSelected,
                0,
                textSelected.length,
                mRectTextSelected
            )

            val textcXS =
                mRulerStart - mRectTextSelected!!.width() / 2F + (mRulerWidth / MAX_DURATION) * mDurationSelected
            val textcYS = mHeightView / 2F - mWidthBackground - mTextMarginTop
            canvas.drawText(textSelected, textcXS, textcYS, mPaintTextSelected!!)
        }
    }


    /**
     * The hit area is a square extending mRulerMarginLeftRight to each side of the thumb centre,
     * independent of the bitmap's size.
     */
    private fun isTouchInside(pX: Float, pY: Float): Boolean {
        return pX < mControl!!.pointX + mRulerMarginLeftRight && pX > mControl!!.pointX - mRulerMarginLeftRight
                && pY < mControl!!.pointY + mRulerMarginLeftRight && pY > mControl!!.pointY - mRulerMarginLeftRight
    }


    /**
     * A drag counts only if it starts on the thumb; the view invalidates after every event and
     * consumes the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownXChange = event.x
                mDownYChange = event.y
                // onChangeTouch still fires below even when the press misses the thumb.
                if (isTouchInside(event.x, event.y)) {
                    mTypeTouch = TypeTouchView.DOWN
                    mIsTouchView = true
                }
                mOnDurationChangeListener?.onChangeTouch()
            }
            MotionEvent.ACTION_MOVE ->
                if (mIsTouchView) {
                    mTypeTouch = TypeTouchView.MOVE
                    // The thumb moves by the finger's horizontal delta and is clamped to the ruler
                    // ends; vertical movement is ignored.
                    val deltaX = event.x - mDownXChange
                    mControl!!.pointX += deltaX
                    if (mControl!!.pointX <= mRulerStart) mControl!!.pointX = mRulerStart
                    if (mControl!!.pointX >= mRulerEnd) mControl!!.pointX = mRulerEnd
                    mDownXChange = event.x
                    mDurationSelected = mControl!!.calcDuration()
                }

            MotionEvent.ACTION_CANCEL -> {
                if (mIsTouchView) {
                    // A cancelled drag puts the thumb back on the committed stop.
                    mDurationSelected = mDurationCurrent
                    mControl!!.pointX = mRulerWidth / MAX_DURATION * mDurationCurrent + mRulerMarginLeftRight
                }
                mTypeTouch = TypeTouchView.UP
                mIsTouchView = false
            }

            MotionEvent.ACTION_UP -> {
                if (mIsTouchView) {
                    // Snapping example: pointX 300 with start 60 and step 44 gives 240/44 ≈ 5.45,
                    // which rounds to 5, so the thumb settles at 280.
                    mDurationChange = mControl!!.calcDuration()
                    mControl!!.pointX = mRulerWidth / MAX_DURATION * mDurationChange + mRulerMarginLeftRight
                    // Releasing on the already committed stop re-snaps the thumb but does not
                    // notify the listener.
                    if (mDurationChange != mDurationCurrent) {
                        mDurationCurrent = mDurationChange
                        mDurationSelected = mDurationChange
                        mOnDurationChangeListener?.onChangeDuration(mDataRuler[mDurationCurrent])
                        Log.e("TAG", " value ruler = ${mDataRuler[mDurationCurrent].value}" )
                    }

                }
                mTypeTouch = TypeTouchView.UP
                mIsTouchView = false
            }
        }

        invalidate()

        return true
    }


    /**
     * The width defaults to 100 px and AT_MOST caps it at 100. The height is 120 unless AT_MOST
     * allows less, and an exact height is raised to at least 120.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        when (widthMode) {
            MeasureSpec.AT_MOST -> widthSize = 100.coerceAtMost(widthSize)
            MeasureSpec.EXACTLY -> {
            }
            else -> widthSize = 100
        }
        when (heightMode) {
            MeasureSpec.AT_MOST -> heightSize = 120.coerceAtMost(heightSize)
            MeasureSpec.EXACTLY -> heightSize = 120.coerceAtLeast(heightSize)
            else -> heightSize = 120
        }
        setMeasuredDimension(widthSize, heightSize)
    }


    fun setOnDurationChangeListener(onDurationChangeListener: OnDurationChangeListener?) {
        mOnDurationChangeListener = onDurationChangeListener
    }

    /**
     * Finds the stop whose value exactly equals progress; if none matches, nothing changes. If
     * this runs before layout, onSizeChanged later repositions the thumb from mDurationCurrent.
     */
    fun setProgress(progress: Float) {
        for (i in 0 until mDataRuler.size) {
            if (mDataRuler[i].value == progress){
                mDurationCurrent = i
                mDurationChange = i
                mDurationSelected = i
                mControl!!.pointX = mRulerWidth / MAX_DURATION * mDurationCurrent + mRulerMarginLeftRight
                invalidate()

            }
        }
    }

    /**
     * onChangeDuration receives the newly committed stop; onChangeTouch fires on every press
     * inside the view.
     */
    interface OnDurationChangeListener {
        fun onChangeDuration(dataRuler: DataRuler)
        fun onChangeTouch()
    }


    /**
     * Holds the thumb centre in pixels, which the touch handlers move and drawRuler reads.
     */
    private inner class Control {
        var pointX = 0F
        var pointY = 0F
        fun calcDuration(): Int {
            // The offset from the ruler start divided by the step width, rounded to the nearest
            // stop and clamped to MIN_DURATION..MAX_DURATION.
            var res = Math.round((pointX - mRulerMarginLeftRight) / (mRulerWidth / MAX_DURATION))
            if (res < MIN_DURATION) res = MIN_DURATION
            res = if (res > MAX_DURATION) MAX_DURATION else res
            return res
        }
    }

    /**
     * valueDisplay is the drawn label; value is what setProgress matches against; position is
     * never read in this view.
     */
    class DataRuler(
        var position: Int,
        var valueDisplay: String,
        var value: Float
    )

    companion object {
        /**
         * Scales by densityDpi over the 160 dpi baseline; the divisor is converted to Float so the
         * ratio is not truncated.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float {
            return dp * (context.resources
                .displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
                    .toFloat())
        }
    }


}
