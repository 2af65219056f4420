/*
 * Reads videos, photos or audio files from MediaStore and turns the cursor rows into result beans.
 * Each load method restarts a LoaderManager loader under its own id with a MediaQuery. When the
 * cursor arrives, every row is copied into an item, photos and videos are also grouped into
 * folders by bucket id, and the callback gets the result. A new call for the same kind discards a
 * load of that kind that is still running. getLoader hands out one shared instance.
 */
package g3.videov2.module.medialoader;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.LinkedHashMap;
import java.util.Map;

import g3.videov2.module.medialoader.bean.AudioItem;
import g3.videov2.module.medialoader.bean.AudioResult;
import g3.videov2.module.medialoader.bean.PhotoFolder;
import g3.videov2.module.medialoader.bean.PhotoItem;
import g3.videov2.module.medialoader.bean.PhotoResult;
import g3.videov2.module.medialoader.bean.VideoFolder;
import g3.videov2.module.medialoader.bean.VideoItem;
import g3.videov2.module.medialoader.bean.VideoResult;
import g3.videov2.module.medialoader.callback.OnAudioLoaderCallBack;
import g3.videov2.module.medialoader.callback.OnPhotoLoaderCallBack;
import g3.videov2.module.medialoader.callback.OnVideoLoaderCallBack;
import g3.videov2.module.medialoader.inter.ILoader;
import g3.videov2.module.medialoader.loader.BaseCursorLoader;
import g3.videov2.module.medialoader.loader.MediaQuery;

/**
 * Reads photos, videos and audios from MediaStore through the activity's LoaderManager and
 * groups photos and videos by folder (bucket). Results arrive on the main thread.
 */
public class MediaLoader {
    /**
     * Loader ids are scoped to the activity's LoaderManager; each kind has its own id, so loads of
     * different kinds can run side by side.
     */
    private static final int LOADER_PHOTO = 1001;
    private static final int LOADER_VIDEO = 1002;
    private static final int LOADER_AUDIO = 1003;
    /**
     * Created on the first getLoader call; the class holds no other state.
     */
    private static MediaLoader loader;

    public static MediaLoader getLoader() {
        if (loader == null) loader = new MediaLoader();
        return loader;
    }

    private interface OnCursor {
        void onCursor(Cursor cursor);
    }

    private void load(FragmentActivity activity, int id, final ILoader query, final OnCursor onCursor) {
        // restartLoader rather than initLoader, so every call queries MediaStore again instead of
        // reusing a cursor already loaded under this id.
        LoaderManager.getInstance(activity).restartLoader(id, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                return new BaseCursorLoader(activity, query);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> l, Cursor cursor) {
                // Each handler below treats a null cursor as an empty result.
                onCursor.onCursor(cursor);
            }

            // Nothing to release: the handlers copy every row into beans and keep no reference to
            // the cursor.
            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> l) {
            }
        });
    }

    /**
     * Returns null when the projection lacks the column, so a changed projection gives null fields
     * rather than an exception.
     */
    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    /**
     * 0 stands both for a missing column and for a NULL value; for example, a video whose DURATION
     * is NULL reads as 0.
     */
    private static long number(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    public void loadVideos(FragmentActivity activity, final OnVideoLoaderCallBack callBack) {
        load(activity, LOADER_VIDEO, MediaQuery.videos(), cursor -> {
            VideoResult result = new VideoResult();
            // LinkedHashMap keeps folders in the order their first item appears, so with the
            // newest-first query the folder holding the most recent video comes first. Rows with
            // no bucket id are grouped together under a null key.
            Map<String, VideoFolder> folders = new LinkedHashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    VideoItem item = new VideoItem((int) number(cursor, MediaStore.MediaColumns._ID),
                            string(cursor, MediaStore.MediaColumns.DISPLAY_NAME),
                            string(cursor, MediaStore.MediaColumns.DATA),
                            number(cursor, MediaStore.MediaColumns.SIZE),
                            number(cursor, MediaStore.MediaColumns.DATE_MODIFIED),
                            number(cursor, MediaStore.Video.Media.DURATION));
                    // Every row goes into the flat list as well as into its folder, so both lists
                    // hold the same item objects.
                    result.getItems().add(item);
                    String bucket = string(cursor, MediaStore.Video.Media.BUCKET_ID);
                    VideoFolder folder = folders.get(bucket);
                    // This is the first row of this bucket, so it supplies the name and cover. For
                    // example, rows A (bucket 5), B (bucket 7) and C (bucket 5) give folder 5 with
                    // cover A and items A and C, then folder 7 with item B.
                    if (folder == null) {
                        folder = new VideoFolder();
                        folder.setId(bucket);
                        folder.setName(string(cursor, MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        folder.setCover(item.getPath());
                        folders.put(bucket, folder);
                    }
                    folder.getItems().add(item);
                } while (cursor.moveToNext());
            }
            // Folders are added only after all rows are read, so every folder's list is complete
            // when the callback runs.
            result.getFolders().addAll(folders.values());
            // Also runs when the cursor is null or empty, with empty lists.
            callBack.onResult(result);
        });
    }

    public void loadPhotos(FragmentActivity activity, final OnPhotoLoaderCallBack callBack) {
        load(activity, LOADER_PHOTO, MediaQuery.photos(), cursor -> {
            PhotoResult result = new PhotoResult();
            Map<String, PhotoFolder> folders = new LinkedHashMap<>();
            // Same steps as loadVideos, without a duration, using the Images bucket columns.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PhotoItem item = new PhotoItem((int) number(cursor, MediaStore.MediaColumns._ID),
                            string(cursor, MediaStore.MediaColumns.DISPLAY_NAME),
                            string(cursor, MediaStore.MediaColumns.DATA),
                            number(cursor, MediaStore.MediaColumns.SIZE),
                            number(cursor, MediaStore.MediaColumns.DATE_MODIFIED));
                    result.getItems().add(item);
                    String bucket = string(cursor, MediaStore.Images.Media.BUCKET_ID);
                    PhotoFolder folder = folders.get(bucket);
                    if (folder == null) {
                        folder = new PhotoFolder();
                        folder.setId(bucket);
                        folder.setName(string(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        folder.setCover(item.getPath());
                        folders.put(bucket, folder);
                    }
                    folder.getItems().add(item);
                } while (cursor.moveToNext());
            }
            result.getFolders().addAll(folders.values());
            callBack.onResult(result);
        });
    }

    public void loadAudios(FragmentActivity activity, final OnAudioLoaderCallBack callBack) {
        load(activity, LOADER_AUDIO, MediaQuery.audios(), cursor -> {
            AudioResult result = new AudioResult();
            // Audio rows are not grouped; the audio query fetches no bucket columns, so only the
            // flat list is filled.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.getItems().add(new AudioItem((int) number(cursor, MediaStore.MediaColumns._ID),
                            string(cursor, MediaStore.MediaColumns.DISPLAY_NAME),
                            string(cursor, MediaStore.MediaColumns.DATA),
                            number(cursor, MediaStore.MediaColumns.SIZE),
                            number(cursor, MediaStore.MediaColumns.DATE_MODIFIED),
                            number(cursor, MediaStore.Audio.Media.DURATION)));
                } while (cursor.moveToNext());
            }
            callBack.onResult(result);
        });
    }
}
