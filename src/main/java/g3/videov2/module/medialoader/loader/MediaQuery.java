/*
 * Builds the MediaStore query for videos, photos or audio files and hands its parts to the cursor
 * loader through the ILoader getters. Each query reads the external content collection of its
 * kind, skips rows whose size is 0, and sorts by modification time, newest first. Videos and
 * photos also fetch the bucket id and name, so MediaLoader can group them into folders; the audio
 * query has no bucket columns.
 */
package g3.videov2.module.medialoader.loader;

import android.net.Uri;
import android.provider.MediaStore;

import g3.videov2.module.medialoader.inter.ILoader;

/**
 * The MediaStore query of each media kind, newest first.
 */
public class MediaQuery implements ILoader {
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;

    /**
     * Private, so instances come only from the three factory methods.
     */
    private MediaQuery(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * The projection must include every column MediaLoader.loadVideos reads; a column left out
     * reads as null or 0 there rather than failing.
     */
    public static MediaQuery videos() {
        return new MediaQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Video.Media.SIZE + " > ?", new String[]{"0"});
    }

    public static MediaQuery photos() {
        return new MediaQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Images.Media.SIZE + " > ?", new String[]{"0"});
    }

    public static MediaQuery audios() {
        return new MediaQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.SIZE + " > ?", new String[]{"0"});
    }

    @Override public String[] getSelectionsArgs() { return selectionArgs; }
    @Override public Uri getQueryUri() { return uri; }
    @Override public String getSelections() { return selection; }
    @Override public String[] getSelectProjection() { return projection; }
    /**
     * The same order for every kind, so item lists and folder covers start with the most recently
     * modified file.
     */
    @Override public String getSortOrderSql() { return MediaStore.MediaColumns.DATE_MODIFIED + " DESC"; }
}
