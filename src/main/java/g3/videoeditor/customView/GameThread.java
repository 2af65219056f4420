/*
 * Runs a render loop on its own thread that locks the surface's canvas, has the camera view update
 * and draw one frame, then sleeps to hold a frame period of about 33 ms. Volatile pause and
 * destroy flags, set from other threads, control the loop. While paused, no frame is drawn and
 * deltaTime is 0. After each drawn frame, the optional listener receives deltaTime.
 */
package g3.videoeditor.customView;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class GameThread extends Thread {
    private String tag = "GameThread";

    /**
     * Static, so shared by every instance; after a late frame it holds the largest overrun in ms
     * and keeps that value across later on-time frames.
     */
    public static float deltaTime = 1;
    public CameraGSurfaceView cameraGSurfaceView;
    private volatile boolean isPause = false;
    private volatile boolean isDestroy = false;

    public GameThreadListener gameThreadListener;

    private final SurfaceHolder surfaceHolder;

    public GameThreadListener getGameThreadListener() {
        return gameThreadListener;
    }

    public void setGameThreadListener(GameThreadListener gameThreadListener) {
        this.gameThreadListener = gameThreadListener;
    }

    public GameThread(CameraGSurfaceView cameraGSurfaceView, SurfaceHolder surfaceHolder) {
        this.cameraGSurfaceView = cameraGSurfaceView;
        this.surfaceHolder = surfaceHolder;
    }

    private float maxDropTime = 0;// MaxDrop Time Now.

    @Override
    public void run() {
        long timeNow;
        while (!isDestroy) {
            if (isPause) {
                deltaTime = 0;
            } else {
                timeNow = System.currentTimeMillis();
                updateAndDraw(false, 0);
                float changeTime = (System.currentTimeMillis() - timeNow);
                // Frame budget of about 33 ms (roughly 30 frames per second).
                try {
                    // For example, a 20 ms frame sleeps 13 ms, since 33.33 minus 20 is truncated
                    // to a long.
                    if (changeTime < 400f / 12) sleep((long) (400f / 12 - changeTime));
                    else {
                        deltaTime += (changeTime - 400f / 12);
                        if (maxDropTime < (changeTime - 400f / 12)) {
                            maxDropTime = (changeTime - 400f / 12);
                        }

                        // For example, a 50 ms frame overruns by 16.67 ms; deltaTime becomes the
                        // largest overrun so far, replacing the sum above, and the sleep is 33 ms
                        // from integer division.
                        deltaTime = maxDropTime;
                        sleep(400 / 12);
                    }
                    // Skipped if sleep is interrupted, because the catch jumps past it.
                    if (gameThreadListener != null) gameThreadListener.onRun(deltaTime);
                    System.gc();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateAndDraw(Boolean is_change_filter, int type_filter) {
        Canvas canvas = null;
        Log.d(tag, "updateAndDraw acs");
        try {
            // Once the canvas is locked, the finally block always posts it, so an update or draw
            // exception is logged and the surface is still released.
            canvas = surfaceHolder.lockCanvas();
            canvas.save();
            synchronized (canvas) {
                cameraGSurfaceView.update(is_change_filter, type_filter);
                cameraGSurfaceView.drawAFrame(canvas);
                if (canvas == null) {
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(tag, "updateAndDraw failed", e);
        } finally {
            if (canvas != null) {
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public interface GameThreadListener {
        void onRun(float deltaTime);
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }
}
