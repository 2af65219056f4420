/*
 * A two-handle trim timeline that draws a selected band between a start and an end handle, with
 * the parts outside it shaded, and turns horizontal drags into time values. setDuration sets the
 * total time. onSizeChanged creates both handle Controls and fixes the track from 0 to the width
 * minus a handle. Each move event scales its pixel change by the total time over the track width
 * and adds it to the dragged handle's duration. It can undo the move when maxTrimGif is exceeded
 * and reports each kept value to the sticker listener. On release it reports the rounded start and
 * end to the trim listener.
 */
package g3.videov2.module.toolsvideo.customview;

import android.content.Context;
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
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils;

/**
 * Handle positions (x) and their time values (duration) live in the two Control objects, and every
 * draw and drag reads and writes them directly.
 */
public class CustomTimeLineImageTrimView extends View {
    /**
     * Fired once per gesture, on up or cancel, and only if a handle was held, with both times
     * rounded to ints.
     */
    public interface OnTrimTimeLineListener {
        void onTrimTimeLine(int timeStart, int timeEnd);
    }

    /**
     * Fired on every move event the maxTrimGif rule keeps, with the rounded time passed as a
     * float.
     */
    public interface OnSetTimeOfStickerListener {
        void onChangeStart(float timeStart);

        void onChangeEnd(float timeEnd);
    }

    private int colorGray;
    private int colorPink;
    private int colorWhite;
    private Paint mPaint;
    private Paint mPaintText;
    private Paint mPaintTextBox;

    private Bitmap mBitmapStart;
    private Bitmap mBitmapEnd;
    private Paint mPaintBoxUnselect;
    private Paint mPaintBorder;
    private Rect mRectS = new Rect();
    private Rect mRectE = new Rect();
    private Rect mRectSelect = new Rect();

    /**
     * Set on ACTION_DOWN when the touch lands in a handle's hit area, cleared on up or cancel;
     * both can be set when the two hit areas overlap.
     */
    private boolean mIsTouchStart;
    /**
     * minStartX stays 0; minEndX is recomputed from the start handle at each ACTION_DOWN on the
     * end handle.
     */
    private float minStartX = 0;
    private float minEndX = 0;

    /**
     * maxStartX is recomputed from the end handle at each ACTION_DOWN on the start handle, so it
     * is valid only during that drag.
     */
    private float maxStartX = 0;
    private float maxEndX = 0;
    //thời gian thật của video (tổng thời gian)
    private int mDuration = 0;
    //mDurationS là mốc thời gian thật
    private int mDurationS = 0;
    //thời gian thật của end (thời gian cắt video)
    private int mDurationE = 0;

    private Bitmap mBitmapBox;
    private boolean mIsTouchEnd;

    private boolean isShowText = true;
    /**
     * The largest gap between the rounded end and start times that a drag may widen to.
     */
    public int maxTrimGif = -1; //defaut -1

    /**
     * Null until the first onSizeChanged, yet onDraw, onTouchEvent, setTime and setTimeVideo use
     * them without a check, so those need the view to be laid out first.
     */
    private Control mControlStart;
    private Control mControlEnd;

    /**
     * X of the last handled touch event, so each move's delta is measured from the previous event,
     * not from the initial down.
     */
    private float mX = 0;
    private OnTrimTimeLineListener onTrimTimeLineListener;
    private OnSetTimeOfStickerListener onSetTimeOfStickerListener;

    public CustomTimeLineImageTrimView(Context context) {
        this(context, null);
    }

    public CustomTimeLineImageTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTimeLineImageTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void setOnTrimListener(OnTrimTimeLineListener onTrimListener) {

        this.onTrimTimeLineListener = onTrimListener;
    }

    public void setOnSetTimeOfStickerListener(OnSetTimeOfStickerListener onSetTimeOfStickerListener) {

        this.onSetTimeOfStickerListener = onSetTimeOfStickerListener;
    }

    private void init(Context context) {
        float dp10,dp14,dp50;
        final float scale = context.getResources().getDisplayMetrics().density;
        dp50 = ToolsVideoUtils.Companion.dpToPx(50,context);
        dp14 = ToolsVideoUtils.Companion.dpToPx(14,context);
        dp10 = ToolsVideoUtils.Companion.dpToPx(10,context);

        mBitmapStart = BitmapFactory.decodeResource(getResources(), R.drawable.tools_video_trim_timeline_ic_left_long);
        // Handles are 28% of 50dp wide and 50dp tall; if dp50 comes to 100 px, each handle bitmap
        // is 28 x 100.
        mBitmapStart = Bitmap.createScaledBitmap(mBitmapStart, (int) (dp50 * 0.28f), (int) dp50, false);
        mBitmapEnd = BitmapFactory.decodeResource(getResources(), R.drawable.tools_video_trim_timeline_ic_right_long);
        mBitmapEnd = Bitmap.createScaledBitmap(mBitmapEnd, (int) (dp50 * 0.28f), (int) dp50, false);
        mBitmapBox = BitmapFactory.decodeResource(getResources(), R.drawable.tools_video_ic_box);
        mBitmapBox = Bitmap.createScaledBitmap(mBitmapBox, (int) ToolsVideoUtils.Companion.dpToPx(30,context), (int) ToolsVideoUtils.Companion.dpToPx(24,context), false);

        colorGray = Color.parseColor("#80000000");
        colorPink = Color.parseColor("#00FFFFFF");
        colorWhite = ContextCompat.getColor(context, R.color.white);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(colorPink);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke width equals the handle height, so the band line drawn with this paint fills
        // the handles' full height.
        mPaint.setStrokeWidth(dp50);

        mPaintBoxUnselect = new Paint();
        mPaintBoxUnselect.setAntiAlias(true);
        mPaintBoxUnselect.setColor(colorGray);
        mPaintBoxUnselect.setDither(true);
        mPaintBoxUnselect.setStyle(Paint.Style.FILL);

        mPaintBorder = new Paint();
        mPaintBorder.setAntiAlias(true);
        mPaintBorder.setColor(colorWhite);
        mPaintBorder.setDither(true);
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setStrokeWidth(ToolsVideoUtils.Companion.dpToPx(1,context));

        mPaintText = new Paint();
        mPaintText.setTextSize(dp14);
        mPaintText.setAntiAlias(true);
        mPaintText.setDither(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(colorWhite);

        mPaintTextBox = new Paint();
        mPaintTextBox.setTextSize(dp10);
        mPaintTextBox.setAntiAlias(true);
        mPaintTextBox.setDither(true);
        mPaintTextBox.setStyle(Paint.Style.FILL);
        mPaintTextBox.setColor(colorWhite);
    }

    public void setShowText(boolean showText) {
        isShowText = showText;
        invalidate();
    }

    public void setMaxForTrimGif(int maxs) {
        maxTrimGif = maxs;
        invalidate();
    }

    /**
     * Resets the selection to the whole range; if the Controls already exist they move to the two
     * edges for the current size, otherwise only the fields change and onSizeChanged places the
     * handles later with these values.
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
        mDurationS = 0;
        mDurationE = duration;
        if (mControlStart != null) {
            String st = ToolsVideoUtils.Companion.convertDurationFormat(mDurationS);
            mPaintText.getTextBounds(st, 0, st.length(), mRectS);
            mControlStart.duration = mDurationS;
            mControlStart.x = 0;
            // Centres the bitmap vertically, using integer division.
            mControlStart.y = getHeight() / 2 - mBitmapStart.getHeight() / 2;
            mControlStart.type = 0;
        }
        if (mControlEnd != null) {
            String st = ToolsVideoUtils.Companion.convertDurationFormat(mDurationE);
            mPaintText.getTextBounds(st, 0, st.length(), mRectE);
            mControlEnd.duration = mDuration;
            mControlEnd.x = getWidth() - mBitmapEnd.getWidth();
            mControlEnd.y = getHeight() / 2 - mBitmapEnd.getHeight() / 2;
            mControlEnd.type = 1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrimMp3(canvas, getWidth(), getHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change creates the handles; later ones keep their x values while
        // maxEndX follows the new width, so the pixel-to-time scale shifts.
        if (mControlStart == null) {
            mDurationS = 0;
            String st = ToolsVideoUtils.Companion.convertDurationFormat(mDurationS);
            mPaintText.getTextBounds(st, 0, st.length(), mRectS);
            mControlStart = new Control(mDurationS, 0, h / 2 - mBitmapStart.getHeight() / 2, mBitmapStart, 0);
        }
        if (mControlEnd == null) {
            String st = ToolsVideoUtils.Companion.convertDurationFormat(mDurationE);
            mPaintText.getTextBounds(st, 0, st.length(), mRectE);
            mControlEnd = new Control(mDurationE, w - mBitmapEnd.getWidth(), h / 2 - mBitmapEnd.getHeight() / 2, mBitmapEnd, 1);
        }
        // The track limits come from the view width at each size change. All
        // pixel-to-duration conversions divide by maxEndX - minStartX.
        minStartX = 0;
        // Left edge of the end handle when it touches the right border: width 1000 with a 28 px
        // handle gives 972.
        maxEndX = w - mBitmapEnd.getWidth();
    }

    /**
     * Layering matters: shaded outside areas first, then the band and its border lines, then the
     * handles, then the labels and the value bubble over them.
     */
    private void drawTrimMp3(Canvas canvas, float w, float h) {
        // The shaded parts run from half a handle in from the left edge to the start handle's
        // centre, and from the end handle's centre to half a handle in from the right edge.
        canvas.drawRect(mControlStart.bitmap.getWidth() / 2f, h / 2f - mControlStart.bitmap.getHeight() / 2f, mControlStart.x + mControlStart.bitmap.getWidth() / 2f, h / 2f + mControlStart.bitmap.getHeight() / 2f, mPaintBoxUnselect);
        canvas.drawRect(mControlEnd.x + mControlStart.bitmap.getWidth() / 2f, h / 2f - mControlEnd.bitmap.getHeight() / 2f, w - mControlEnd.bitmap.getWidth() / 2f, h / 2f + mControlEnd.bitmap.getHeight() / 2f, mPaintBoxUnselect);

        mPaint.setColor(colorPink);
        canvas.drawLine(mControlStart.x + mBitmapStart.getWidth() / 2, h / 2, mControlEnd.x + mBitmapStart.getWidth() / 2, h / 2, mPaint);
        // The two border lines sit 1.5 px inside the band's top and bottom edges.
        canvas.drawLine(mControlStart.x + mBitmapStart.getWidth() / 2, h / 2 - mPaint.getStrokeWidth() / 2f + 1.5f, mControlEnd.x + mBitmapStart.getWidth() / 2, h / 2 - mPaint.getStrokeWidth() / 2f + 1.5f, mPaintBorder);
        canvas.drawLine(mControlStart.x + mBitmapStart.getWidth() / 2, h / 2f + mPaint.getStrokeWidth() / 2f - 1.5f, mControlEnd.x + mBitmapStart.getWidth() / 2, h / 2f + mPaint.getStrokeWidth() / 2f - 1.5f, mPaintBorder);

        //draw control start
        canvas.drawBitmap(mControlStart.bitmap, mControlStart.x, mControlStart.y, null);

        //draw control end
        canvas.drawBitmap(mControlEnd.bitmap, mControlEnd.x, mControlEnd.y, null);
        if (isShowText) {

            // The start label sits at the left edge and the end label is right-aligned with a 10
            // px margin, both 25 px above the handles.
            canvas.drawText(mControlStart.changeSecondToDuration(), minStartX, (mControlStart.y - 25), mPaintText);
            canvas.drawText(mControlEnd.changeSecondToDuration(), maxEndX - mRectE.width() + mBitmapEnd.getWidth() - 10, (mControlEnd.y - 25), mPaintText);
        }
        if (mIsTouchStart) {
            // Measuring a fixed "99:99" gives the bubble a constant text width, so the label does
            // not shift as digits change.
            mPaintTextBox.getTextBounds("99:99", 0, 5, mRectSelect);
            // Near time zero the bubble lines up with the handle's left edge so it stays inside
            // the view; otherwise it shifts left by 40% of the handle width.
            if (mControlStart.duration < 0.1) {
                canvas.drawBitmap(mBitmapBox, mControlStart.x, (mControlStart.y - 10) - mBitmapBox.getHeight(), null);
                canvas.drawText(mControlStart.changeSecondToDuration(), mControlStart.x + (mBitmapBox.getWidth() - mRectSelect.width()) / 2f, (mControlStart.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f + (mRectSelect.height() / 6.5f)), mPaintTextBox);
            } else {
                canvas.drawBitmap(mBitmapBox, mControlStart.x - (int) (mBitmapStart.getWidth() * 0.4), (mControlStart.y - 10) - mBitmapBox.getHeight(), null);
                canvas.drawText(mControlStart.changeSecondToDuration(), mControlStart.x - (mBitmapBox.getWidth() - mRectSelect.width()) / 2f, (mControlStart.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f + (mRectSelect.height() / 6.5f)), mPaintTextBox);
            }
        }
        if (mIsTouchEnd) {
            mPaintTextBox.getTextBounds("99:99", 0, 5, mRectSelect);
            // When the end handle is within 0.1 of mDurationE, the bubble shifts further left to
            // stay clear of the right edge.
            if (mControlEnd.duration > mDurationE - 0.1) {
                canvas.drawBitmap(mBitmapBox, mControlEnd.x - mBitmapBox.getWidth() / 1.8f, (mControlEnd.y - 10) - mBitmapBox.getHeight(), null);
                canvas.drawText(mControlEnd.changeSecondToDuration(), (mControlEnd.x - mBitmapBox.getWidth() / 2f) + (mBitmapBox.getWidth() - mRectSelect.width()) / 6f, (mControlEnd.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f + (mRectSelect.height() / 6.5f)), mPaintTextBox);
            } else {
                canvas.drawBitmap(mBitmapBox, mControlEnd.x - (int) (mBitmapStart.getWidth() * 0.72), (mControlEnd.y - 10) - mBitmapBox.getHeight(), null);
                canvas.drawText(mControlEnd.changeSecondToDuration(), (mControlEnd.x - mRectSelect.width() / 3f), (mControlEnd.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f + (mRectSelect.height() / 6.5f)), mPaintTextBox);
            }

        }
    }

    /**
     * Hit test grows the bitmap bounds by 30 px on every side: a handle at x=100 that is 28 px
     * wide accepts x strictly between 70 and 158.
     */
    private boolean isTouchInside(float x, float y, Control control) {
        return x < control.x + control.bitmap.getWidth() + 30 && x > control.x - 30 && y < control.y + control.bitmap.getHeight() + 30 && y > control.y - 30;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                if (isTouchInside(event.getX(), event.getY(), mControlStart)) {
                    mIsTouchStart = true;
                    // The start handle may go no further than 40% of a handle width before the end
                    // handle: end at 500 with width 28 gives 500 - 11 = 489, since the int cast
                    // drops 11.2 to 11.
                    maxStartX = mControlEnd.x - (int) (mControlEnd.bitmap.getWidth() * 0.4);
                }
                if (isTouchInside(event.getX(), event.getY(), mControlEnd)) {
                    mIsTouchEnd = true;
                    // Same limit mirrored: the end handle stays at least 11 px (for a 28 px
                    // handle) right of the start handle.
                    minEndX = mControlStart.x + (int) (mControlEnd.bitmap.getWidth() * 0.4);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                {
                float deltaX = event.getX() - mX;
                // With both handles grabbed, the first nonzero move picks one: rightward drags the
                // end handle, leftward the start handle; a zero delta leaves both set.
                if (mIsTouchStart && mIsTouchEnd) {
                    if (deltaX > 0) {
                        mIsTouchEnd = true;
                        mIsTouchStart = false;
                    } else if (deltaX < 0) {
                        mIsTouchStart = true;
                        mIsTouchEnd = false;
                    }
                }
                if (mIsTouchStart) {
                    float xStart = mControlStart.x;
                    float durationStart = mControlStart.duration;
                    // The position is clamped before converting, so the time change follows the
                    // distance actually moved, not the raw finger delta.
                    mControlStart.x = mControlStart.x + deltaX;
                    if (mControlStart.x <= minStartX) {
                        mControlStart.x = minStartX;
                    }
                    if (mControlStart.x >= maxStartX) {
                        mControlStart.x = maxStartX;
                    }
                    // Worked example: a 1000 px track, mDuration 60 and a 50 px move add 3 to the
                    // duration; durations add up these increments rather than being recomputed
                    // from x.
                    float increaseDuration = ((mControlStart.x - xStart) * mDuration) / (maxEndX - minStartX);
                    mControlStart.duration += increaseDuration;
                    // mX is updated even when the move is undone below, so the rejected distance
                    // is not applied again on the next event.
                    mX = event.getX();
                    // The move is kept while the rounded end minus the rounded start is at most
                    // maxTrimGif or does not grow past its value before this event (no limit with
                    // the default of -1). Otherwise x and duration go back to their values from
                    // before this event.
                    if (maxTrimGif < 0 || Math.round(mControlEnd.duration) - Math.round(mControlStart.duration) <= Math.max(maxTrimGif, Math.round(mControlEnd.duration) - Math.round(durationStart))) {
                        if (onSetTimeOfStickerListener != null) {
                            onSetTimeOfStickerListener.onChangeStart(Math.round(mControlStart.duration));
                        }
                    } else {
                        mControlStart.x = xStart;
                        mControlStart.duration = durationStart;
                    }
                }
                if (mIsTouchEnd) {
                    float xEnd = mControlEnd.x;
                    float durationEnd = mControlEnd.duration;
                    mControlEnd.x = mControlEnd.x + deltaX;

                    // Clamped to between the start-handle limit taken at touch-down and maxEndX.
                    if (mControlEnd.x <= minEndX) {
                        mControlEnd.x = minEndX;
                    } else if (mControlEnd.x >= maxEndX) {
                        mControlEnd.x = maxEndX;
                    }
                    float increaseDuration = ((mControlEnd.x - xEnd) * mDuration) / (maxEndX - minStartX);
                    mControlEnd.duration += increaseDuration;
                    mX = event.getX();
                    // Mirrors the start rule with the gap taken before this event: maxTrimGif 10,
                    // start 12, end 20 moved to 23.4 rounds to 23, and a gap of 11 > max(10, 8)
                    // undoes the move.
                    if (maxTrimGif < 0 || Math.round(mControlEnd.duration) - Math.round(mControlStart.duration) <= Math.max(maxTrimGif, Math.round(durationEnd) - Math.round(mControlStart.duration))) {
                        if (onSetTimeOfStickerListener != null) {
                            onSetTimeOfStickerListener.onChangeEnd(Math.round(mControlEnd.duration));
                        }
                    } else {
                        mControlEnd.x = xEnd;
                        mControlEnd.duration = durationEnd;
                    }
                }
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports only if a handle was held, so taps outside both handles call nothing.
                if (onTrimTimeLineListener != null && (mIsTouchStart || mIsTouchEnd)) {
                    onTrimTimeLineListener.onTrimTimeLine(getTimeStart(), getTimeEnd());
                }
                mIsTouchStart = false;
                mIsTouchEnd = false;
                break;
        }

        // Returning true for ACTION_DOWN too keeps the gesture's later move and up events coming
        // to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Maps a time to a pixel offset on the track: 30 of 60 on a 1000 px track gives 500. The
     * mDuration parameter is the divisor, and it must be nonzero.
     */
    public float changeDurationToPosition(int duration, int mDuration) {
        return (duration * (maxEndX - minStartX)) / mDuration;
    }

    /**
     * Math.round rounds halves up, so 12.5 gives 13.
     */
    public int getTimeStart() {
        return Math.round(mControlStart.duration);
    }

    /**
     * Places both handles from times with the same scale a drag uses; there is no clamping and
     * neither listener is called.
     */
    public void setTime(int timeStart, int timeEnd) {
        mControlStart.duration = timeStart;
        float xTmpS = minStartX;
        // Both handles are offset from minStartX.
        mControlStart.x = xTmpS + changeDurationToPosition(timeStart, mDuration);
        mControlEnd.duration = timeEnd;
        mControlEnd.x = xTmpS + changeDurationToPosition(timeEnd, mDuration);
        invalidate();
    }

    /**
     * Scales against the full view width instead of the track; width 1000, mDuration 100 and
     * timeEnd 100 put the end handle at 1000 - 28 = 972 with a 28 px handle, and timeStart 50 puts
     * the start at 500.
     */
    public void setTimeVideo(int timeStart, int timeEnd) {
        float xTmpS = 0;
        float xTmpE = xTmpS + (getWidth() - xTmpS) * timeEnd / mDuration - mBitmapStart.getWidth();
        mControlStart.duration = timeStart;
        mControlStart.x = xTmpS + (getWidth() - xTmpS) * timeStart / mDuration;
        mControlEnd.duration = timeEnd;
        mControlEnd.x = xTmpE;
        invalidate();
    }

    /**
     * Unrounded handle times, as built up by drags or set directly.
     */
    public float getTimeStartF() {
        return mControlStart.duration;
    }

    public float getTimeEndF() {
        return mControlEnd.duration;
    }

    public int getTimeEnd() {
        return Math.round(mControlEnd.duration);
    }


    /**
     * Zeroes both times but leaves the handles where they are and calls no listener.
     */
    public void reStart() {
        if (mControlStart != null)
            mControlStart.duration = 0.0f;
        if (mControlEnd != null)
            mControlEnd.duration = 0.0f;
        invalidate();
    }

    /**
     * One handle: duration is in the same units as mDuration, x and y are the bitmap's top-left
     * corner, and type is 0 for start and 1 for end.
     */
    private class Control {
        float duration, x, y;
        Bitmap bitmap;
        int type;

        Control(float duration, float x, float y, Bitmap bitmap, int type) {
            this.duration = duration;
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;
            this.type = type;
        }

        /**
         * Rounds the time, then shows mm:ss, or hh:mm:ss once hours reach 1: 75 gives "01:15",
         * 3725 gives "01:02:05". Hours wrap every 86400, and zero or negative gives "00:00".
         */
        String changeSecondToDuration() {
            int second = Math.round(duration);
            if (second > 0) {
                String strDuration = "";
                String temp;
                int sec = (second % 60);
                int min = (second % 3600) / 60;
                int hour = (second % 86400) / 3600;
                if (hour >= 1) {
                    temp = "" + (hour >= 10 ? hour : ("0" + hour)) + ":" + (min >= 10 ? min : ("0" + min)) + ":" + (sec >= 10 ? sec : ("0" + sec));
                } else {
                    temp = "" + (min >= 10 ? min : ("0" + min)) + ":" + (sec >= 10 ? sec : ("0" + sec));
                }
                strDuration += temp;
                return strDuration;
            } else return "00:00";
        }

    }


    /**
     * Same format for any float: 59.6 rounds to 60 and gives "01:00".
     */
    String changeSecondToDuration(float duration) {
        int second = Math.round(duration);
        String strDuration = "";
        if (second > 0) {
            String temp;
            int sec = (second % 60);
            int min = (second % 3600) / 60;
            int hour = (second % 86400) / 3600;
            if (hour >= 1) {
                temp = "" + (hour >= 10 ? hour : ("0" + hour)) + ":" + (min >= 10 ? min : ("0" + min)) + ":" + (sec >= 10 ? sec : ("0" + sec));
            } else {
                temp = "" + (min >= 10 ? min : ("0" + min)) + ":" + (sec >= 10 ? sec : ("0" + sec));
            }
            strDuration += temp;
        } else strDuration = "00:00";
        return strDuration;
    }
}
