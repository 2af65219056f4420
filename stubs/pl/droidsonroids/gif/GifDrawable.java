// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable; the served one needs its
// native library, which cannot load here): frames are decoded with Glide's StandardGifDecoder and
// played on the main looper with each frame's delay divided by the speed; playing starts at once.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {
    private final StandardGifDecoder decoder;
    private final int width;
    private final int height;
    private final int frameCount;
    private final long duration;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable nextFrame = this::showNextFrame;
    private Bitmap currentFrame;
    private int currentIndex = -1;
    private int loopNumber;
    private float speed = 1f;
    private volatile boolean playing;

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    public GifDrawable(File file) throws IOException {
        this(Files.readAllBytes(file.toPath()));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            // A GIF that cannot be read raises a plain IOException here, where the library throws
            // its GifIOException subclass.
            throw new IOException("Not a readable GIF (status " + header.getStatus() + ")");
        }
        decoder = new StandardGifDecoder(new SimpleBitmapProvider(), header, ByteBuffer.wrap(bytes));
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        width = decoder.getWidth();
        height = decoder.getHeight();
        frameCount = decoder.getFrameCount();
        long total = 0;
        for (int i = 0; i < frameCount; i++) {
            total += decoder.getDelay(i);
        }
        duration = total;
        decodeFrame(0);
        start();
    }

    /** Decodes frame [index] (decoding on from the current frame, or from the start). */
    private synchronized Bitmap decodeFrame(int index) {
        index = Math.max(0, Math.min(frameCount - 1, index));
        if (index < currentIndex || currentIndex < 0) {
            decoder.resetFrameIndex();
            currentIndex = -1;
        }
        while (currentIndex < index) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            currentIndex = decoder.getCurrentFrameIndex();
            if (frame != null) {
                currentFrame = frame;
            }
        }
        return currentFrame;
    }

    private void showNextFrame() {
        if (!playing) {
            return;
        }
        int next = currentIndex + 1;
        if (next >= frameCount) {
            loopNumber++;
            for (AnimationListener l : listeners) {
                l.onAnimationCompleted(loopNumber - 1);
            }
            int total = decoder.getTotalIterationCount();
            if (total != GifDecoder.TOTAL_ITERATION_COUNT_FOREVER && loopNumber >= total) {
                playing = false;
                return;
            }
            next = 0;
        }
        decodeFrame(next);
        invalidateSelf();
        scheduleNext();
    }

    private void scheduleNext() {
        long delay = (long) (decoder.getDelay(currentIndex) / speed);
        handler.postAtTime(nextFrame, this, SystemClock.uptimeMillis() + Math.max(1, delay));
    }

    @Override
    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        handler.removeCallbacksAndMessages(this);
        scheduleNext();
    }

    @Override
    public void stop() {
        playing = false;
        handler.removeCallbacksAndMessages(this);
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        stop();
    }

    /** Rewinds to the first frame and plays from there. */
    public void reset() {
        stop();
        loopNumber = 0;
        decodeFrame(0);
        invalidateSelf();
        start();
    }

    public void seekToFrame(int frameIndex) {
        if (frameIndex < 0) {
            throw new IndexOutOfBoundsException("Frame index is not positive");
        }
        decodeFrame(frameIndex);
        invalidateSelf();
        if (playing) {
            handler.removeCallbacksAndMessages(this);
            scheduleNext();
        }
    }

    /** Seeks to the frame and returns a copy of it. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        if (frameIndex < 0) {
            throw new IndexOutOfBoundsException("Frame index is not positive");
        }
        synchronized (this) {
            Bitmap frame = decodeFrame(frameIndex);
            return frame.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public int getCurrentFrameIndex() {
        return currentIndex;
    }

    public int getNumberOfFrames() {
        return frameCount;
    }

    /** Length of one loop in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public int getFrameDuration(int index) {
        // An index outside the frames gives Glide's -1 here, where the library throws
        // IndexOutOfBoundsException.
        return decoder.getDelay(index);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float factor) {
        if (factor <= 0f || Float.isNaN(factor)) {
            throw new IllegalArgumentException("Speed factor is not positive");
        }
        speed = factor;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public boolean removeAnimationListener(AnimationListener listener) {
        return listeners.remove(listener);
    }

    public int getLoopCount() {
        return decoder.getTotalIterationCount();
    }

    public Bitmap getCurrentFrame() {
        synchronized (this) {
            return currentFrame.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public void recycle() {
        stop();
        decoder.clear();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap frame = currentFrame;
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT in this stub, while the library reports OPAQUE for a GIF without
        // transparency drawn at full alpha.
        return PixelFormat.TRANSLUCENT;
    }

    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
