/*
 * Draws a horizontal speed picker with eleven fixed steps from 0.5x to 3x and lets the user drag
 * one bitmap thumb along it. The thumb's x is the live state during a drag: onTouchEvent moves it,
 * and onDraw paints the track, tick labels and thumb, plus the current step label above the thumb
 * while dragging. On release the thumb snaps to the step computed by Control.calcTimelineDuration,
 * and the listener receives that step's multiplier. The track is inset by mLineHeightHorizontal
 * (L) at each end, so step i sits at L + i * (width - 2L) / 10.
 */
package g3.videov2.module.toolsvideo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import g3.videov2.module.toolsvideo.R;
import g3.videov2.module.toolsvideo.appinterface.OnCustomDurationSeekBarListener;
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils;

/**
 * View control Seek bar - duration (speed) picker with a single thumb
 */

public class CustomDurationSeekBarView extends View {
    /**
     * onMeasure uses this as the width under UNSPECIFIED and as an upper bound under AT_MOST.
     */
    private final int mDesiredWidth = 100;
    /**
     * onMeasure uses this as the height under UNSPECIFIED, as a cap under AT_MOST, and as a
     * minimum even under EXACTLY.
     */
    private final int mDesiredHeight = 120;
    /**
     * 15 dp in pixels; it sets the track thickness, the inset of the first and last step from each
     * edge, the thumb's hit radius and the spacing of labels from the track.
     */
    private float mLineHeightHorizontal; //Độ dài tổng thể nút
    private Bitmap mBitmapThumb;
    private Paint mPaintText, mPaintTextDuration, mPaintDot, mPaintBackground;

    /**
     * Step indices run 0 to 10 inclusive and index both arrays below, so each array must hold
     * eleven entries.
     */
    private final int MIN_DURATION = 0;
    private final int MAX_DURATION = 10;
    private final String[] mStringValueDuration = {"0.5x","0.75x","1x","1.25x","1.5x","1.75x","2x","2.25x","2.5x","2.75x","3x"};
    /**
     * Multiplier sent to the listener on release; entry i must match the label at the same index.
     */
    private final Float[] mFloatValueDuration = {0.5F,0.75F,1F,1.25F,1.5F,1.75F,2F,2.25F,2.5F,2.75F,3F};
    /**
     * Index of the committed step; 2 is 1x, and onSizeChanged first places the thumb on this
     * index.
     */
    private int mDuration = 2;
    private int mDurationChange = 2;

    /**
     * Track length between the first and last step, recomputed on every draw; calcTimelineDuration
     * divides by it.
     */
    private float mWidth = 0; //max width - padding
    /**
     * Width from the last onSizeChanged, used to snap the thumb on release.
     */
    private int mW = 0; //width view control
    private Rect mRect, mRectDuration;

    /**
     * minX and maxX are the first and last step positions, set in drawRuler and used to clamp the
     * thumb during a drag.
     */
    private float minX;
    private float maxX;

    /**
     * Values of mTypeTouch; any state other than TOUCH_UP makes onDraw show the step label above
     * the thumb.
     */
    private static final int TOUCH_CONTROL = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_UP = 2;

    private int mTypeTouch = TOUCH_UP; //Mặc định ban đầu ở trạng thái up
    private boolean mIsTouch; //Đánh dấu chỉ được move khi TOUCH_CONTROL bằng TRUE

    private OnCustomDurationSeekBarListener mListenerChangeValue;

    private Control mControl;
    /**
     * Last pointer position; mX is updated on every move, so each dx is measured from the previous
     * event, not from the down point.
     */
    float mX = 0, mY = 0;

    public CustomDurationSeekBarView(Context context) {
        this(context, null);
    }

    public CustomDurationSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDurationSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must be set before the user touches the thumb, since onTouchEvent calls it directly on down
     * and on release.
     */
    public void setOnCustomDurationSeekBarListener(OnCustomDurationSeekBarListener listener) {
        mListenerChangeValue = listener;
    }

    /**
     * Converts the fixed dp and sp sizes, decodes the thumb bitmap once, and creates the paints
     * reused on every draw.
     */
    private void init(Context context) {
        final Resources res = context.getResources();
        mLineHeightHorizontal = ToolsVideoUtils.Companion.dpToPx(15, context); //CUSTOM Độ dày track & tổng thể nút
        final float durationTextSize = ToolsVideoUtils.Companion.spToPx(20, context); //CUSTOM SIZE //Thời lượng
        final float textSize = ToolsVideoUtils.Companion.spToPx(14, context); //CUSTOM SIZE

        mBitmapThumb = BitmapFactory.decodeResource(res, R.drawable.tools_video_ic_button);
        mRect = new Rect();
        mRectDuration = new Rect();

        mPaintBackground = new Paint();
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setColor(ContextCompat.getColor(context,R.color.tools_video_color_35265D));
        mPaintBackground.setDither(true);
        mPaintBackground.setStyle(Paint.Style.FILL);
        mPaintBackground.setStrokeWidth(mLineHeightHorizontal); //Độ dày của vạch

        mPaintText = new Paint();
        mPaintText.setTextSize(textSize);
        mPaintText.setAntiAlias(true);
        mPaintText.setDither(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(ContextCompat.getColor(context,R.color.tools_video_color_8F9EAA));

        mPaintTextDuration = new Paint();
        mPaintTextDuration.setTextSize(durationTextSize);
        mPaintTextDuration.setAntiAlias(true);
        mPaintTextDuration.setDither(true);
        mPaintTextDuration.setStyle(Paint.Style.FILL);
        mPaintTextDuration.setColor(ContextCompat.getColor(context,R.color.white));

        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setDither(true);
        mPaintDot.setColor(ContextCompat.getColor(context,R.color.tools_video_color_white_10p));
        mPaintDot.setStyle(Paint.Style.FILL);
        mPaintDot.setStrokeWidth(10); //Radius dot

        mControl = new Control();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float mWidthView = getWidth();
        final float mHeightView = getHeight();

        // The background goes first so the ticks, labels and thumb from drawRuler paint over it.
        drawRoundedRect(canvas);

        drawRuler(canvas, mWidthView, mHeightView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mW = w;
        // Only the first size change places the thumb; after a later resize mControl.x keeps its
        // old pixel value until a release snaps it using the new mW.
        if (!isFirst) {
            // With w = 1000 and L = 40, step 2 sits at 40 + (920 / 10) * 2 = 224.
            mControl.x = (mLineHeightHorizontal + ((w - 2 * mLineHeightHorizontal) / MAX_DURATION) * mDuration); //Default x duration = 2
            // The vertical centre, which matches the track drawn in drawRoundedRect.
            mControl.y = h / 2F;
            mControl.r = mLineHeightHorizontal;
            isFirst = true;
        }
    }

    /**
     * Set once the thumb has its initial position.
     */
    private boolean isFirst;

    /**
     * Recomputes mWidth, minX and maxX from the current width on each draw, so touch clamping and
     * step maths follow the latest size.
     */
    private void drawRuler(Canvas canvas, float mWidthView, float mHeightView) {
        mWidth = (mWidthView - mLineHeightHorizontal) - mLineHeightHorizontal;
        minX = mLineHeightHorizontal;
        maxX = (mWidthView - mLineHeightHorizontal);
        for (int i = 0; i <= MAX_DURATION; i++) {
            float widthLine = mWidth / MAX_DURATION * i; //Chi ra, mỗi khoảng cách giữa dấu là bằng nhau
            float xDot = widthLine + (mLineHeightHorizontal);
            float yDot = mHeightView / 2F;
            float xText, yText;
            // Only steps 0, 2, 6 and 10 (0.5x, 1x, 2x, 3x) get a label and dot; the other steps
            // are snap positions with no mark.
            if (i == MIN_DURATION) {
                mPaintText.getTextBounds(mStringValueDuration[i], 0, mStringValueDuration[i].length(), mRect);
                xText = widthLine + (mLineHeightHorizontal - mRect.width() / 2F) + 5; //5 là gia dồn chủ quan
                yText = (yDot + mLineHeightHorizontal * 2); //Cộng vào khoảng cách mới xuống

                canvas.drawText(mStringValueDuration[i], xText, yText, mPaintText);
                canvas.drawCircle(xDot, yDot, 4, mPaintDot);
            } else if (i == 2 || i == 6 || i == 10) {
                mPaintText.getTextBounds(mStringValueDuration[i], 0, mStringValueDuration[i].length(), mRect);
                // widthLine + L equals xDot, so this centres the label under its dot.
                xText = widthLine + (mLineHeightHorizontal - mRect.width() / 2F);
                yText = (yDot + mLineHeightHorizontal * 2); //Cộng vào khoảng cách mới xuống

                canvas.drawText(mStringValueDuration[i], xText, yText, mPaintText);
                canvas.drawCircle(xDot, yDot, 4, mPaintDot);
            }
        }

        //Draw Control
        canvas.drawBitmap(mBitmapThumb, (mControl.x - mBitmapThumb.getWidth() / 2F), (mControl.y - mBitmapThumb.getHeight() / 2F) + mBitmapThumb.getHeight() * 0.054F, new Paint());

        //Draw Duration
        if (mTypeTouch != TOUCH_UP) {
            // The label follows the thumb's raw x during the drag, before any snap.
            int i = mControl.calcTimelineDuration();
            String mStrDuration = mStringValueDuration[i];
            mPaintTextDuration.getTextBounds(mStrDuration, 0, mStrDuration.length(), mRectDuration);
            final float xDuration = mControl.x - mRectDuration.width() / 2F - 5; //5 là gia dồn chủ quan
            // The label sits 2L above the centre line, shifted down by half the text height.
            final float yDuration = (mControl.y - mLineHeightHorizontal * 2) + mRectDuration.height() / 2F;
            canvas.drawText(mStrDuration, xDuration, yDuration, mPaintTextDuration);
        }
    }

    private void drawRoundedRect(Canvas canvas) {
        // This simplifies to L, so the caps get radius L / 2, matching the bar's half-thickness;
        // with L = 40 the bar is 40 px tall and the caps have radius 20 px.
        final float mDistanceHorizontal = (getHeight() + mLineHeightHorizontal) / 2F - (getHeight() - mLineHeightHorizontal) / 2F;
        final float mHeightHorizontal = mDistanceHorizontal / 2;

        canvas.drawRect(mLineHeightHorizontal/2F + 0, (getHeight() - mLineHeightHorizontal) / 2F, (getWidth() - mLineHeightHorizontal/2F), (getHeight() + mLineHeightHorizontal) / 2F, mPaintBackground);
        canvas.drawCircle(mLineHeightHorizontal * 5 / 8F, getHeight() / 2F, mHeightHorizontal, mPaintBackground); //5 / 8 tính chủ quan
        canvas.drawCircle(getWidth() - mLineHeightHorizontal * 5 / 8F, getHeight() / 2F, mHeightHorizontal, mPaintBackground); //5 / 8 tính chủ quan
    }

    /**
     * Square hit box around the thumb centre: r plus 20 px of slack on each side, so with r = 40 a
     * touch within 60 px on both axes grabs it.
     */
    private boolean isTouchInside(float x, float y) {
        return x < mControl.x + mControl.r + 20 && x > mControl.x - mControl.r - 20 &&
                y < mControl.y + mControl.r + 20 && y > mControl.y - mControl.r - 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method always returns true, so the view keeps receiving the gesture after
        // ACTION_DOWN even when the down missed the thumb.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();

                // A down off the thumb only records the position; moves then do nothing until the
                // lift.
                if (isTouchInside(event.getX(), event.getY())) {
                    mTypeTouch = TOUCH_CONTROL;
                    mIsTouch = true;
                    mListenerChangeValue.onStartChange();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouch) {
                    mTypeTouch = TOUCH_MOVE;
                    // The thumb moves by the pointer delta since the last event, so it keeps its
                    // offset from the finger.
                    float dx = event.getX() - mX;

                    mControl.x += dx;
                    if (mControl.x <= minX) mControl.x = minX;
                    if (mControl.x >= maxX) mControl.x = maxX;

                    mX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsTouch) {
                    // Snap: floor the raw position to a step, then place the thumb exactly on it
                    // using mW; with w = 1000 and L = 40, x = 270 gives floor(230 * 10 / 920) = 2,
                    // which goes back to 224.
                    mDurationChange = mControl.calcTimelineDuration();
                    mControl.x = (mLineHeightHorizontal + ((mW - 2 * mLineHeightHorizontal) / MAX_DURATION) * mDurationChange);
                    mDuration = mDurationChange;

                    // The listener gets the multiplier, so index 2 sends 1F.
                    mListenerChangeValue.onChange(mFloatValueDuration[mDuration]);
                }
                // Any lift or cancel ends the drag, including one that began off the thumb.
                mTypeTouch = TOUCH_UP;
                mIsTouch = false;
                break;
        }
        // Redraws after every event so the thumb and the live label follow the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Under EXACTLY the height is raised to at least mDesiredHeight, so the view can be taller
        // than its layout asked.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredWidth = Math.min(mDesiredWidth, widthSize);
        } else {
            //Be whatever you want
            measuredWidth = mDesiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //At least the desired height
            measuredHeight = Math.max(mDesiredHeight, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredHeight = Math.min(mDesiredHeight, heightSize);
        } else {
            //Be whatever you want
            measuredHeight = mDesiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Scales only the alpha channel: alpha 200 with factor 0.5 becomes 100; factor is expected
     * within 0 to 1 so the result stays within 0 to 255.
     */
    private int adjustAlpha(int color, float factor) {
        final int alpha = Math.round(Color.alpha(color) * factor);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Thumb state shared by drawing and touch handling; r is used only for hit testing.
     */
    private class Control {
        float x, y, r;

        int calcTimelineDuration() {
            // Offset of the thumb from step 0, in pixels.
            float centralizedX = x - mLineHeightHorizontal;

            // Floor, not rounding: with w = 1000 and L = 40, mWidth is 920, and x = 224 gives
            // floor(184 * 10 / 920) = 2. The 0.001 keeps a thumb placed on a tick from reading as
            // the tick before it through float error.
            int value = (int) Math.floor(centralizedX * MAX_DURATION / mWidth + 0.001);
            // The clamp keeps the index inside the label and multiplier arrays.
            if (value > MAX_DURATION) {
                value = MAX_DURATION;
            } else if (value < 0) {
                value = 0;
            }

            return value;
        }
    }
}
