/*
 * Produces a still Bitmap from a video file, either through MediaMetadataRetriever or through
 * ThumbnailUtils.
 */
package g3.videov2.module.medialoader.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/**
 * Get thumb Video util
 */
public class VideoThumbnailUtil {
    /**
     * Unlike the kind overload, errors from setDataSource reach the caller here, but release still
     * runs and its own errors are dropped.
     */
    public static Bitmap getVideoThumb(String path){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * kind selects the thumbnail size class that ThumbnailUtils accepts.
     */
    public  static Bitmap getVideoThumb(String path,int kind){
        return ThumbnailUtils.createVideoThumbnail(path,kind);
    }
}
