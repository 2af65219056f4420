package jp.co.cyberagent.android.gpuimage.util;

/**
 * Size in pixels of the video the GL filters render for; the editor sets it when the video
 * ratio changes, and the glitch filters read it in onInit.
 */
public class GPURatioUtils {
    public static int width;
    public static int height;

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
