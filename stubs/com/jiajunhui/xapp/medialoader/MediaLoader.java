// Stand-in for com.jiajunhui.xapp.medialoader.MediaLoader (MediaLoader, not served): queries
// MediaStore through the activity's LoaderManager (a CursorLoader on the ContentResolver) and
// hands photos/videos grouped by bucket to the callback on the main thread.
package com.jiajunhui.xapp.medialoader;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jiajunhui.xapp.medialoader.bean.PhotoResult;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {
    private static final int PHOTO_LOADER_ID = 1001;
    private static final int VIDEO_LOADER_ID = 1002;
    private static final MediaLoader loader = new MediaLoader();

    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
    };

    public static MediaLoader getLoader() {
        return loader;
    }

    public void loadPhotos(final FragmentActivity activity, final OnPhotoLoaderCallBack callBack) {
        LoaderManager.getInstance(activity).restartLoader(PHOTO_LOADER_ID, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(activity, callBack.getQueryUri(), callBack.getSelectProjection(),
                        callBack.getSelections(), callBack.getSelectionsArgs(), callBack.getSortOrderSql());
            }

            @Override
            public void onLoadFinished(Loader<Cursor> l, Cursor data) {
                if (data == null) {
                    callBack.onResult(new PhotoResult());
                } else {
                    callBack.onLoadFinish(l, data);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> l) {
            }
        });
    }

    /**
     * The query and the grouping into folders are fixed here, and the callback's onLoadFinish is
     * never called; in the library the callback supplies the query and reads the cursor, as
     * loadPhotos does here.
     */
    public void loadVideos(final FragmentActivity activity, final OnVideoLoaderCallBack callBack) {
        LoaderManager.getInstance(activity).restartLoader(VIDEO_LOADER_ID, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                        MediaStore.Video.Media.SIZE + " > ?", new String[]{"0"},
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> l, Cursor data) {
                callBack.onResult(data == null ? new VideoResult() : readVideos(data));
            }

            @Override
            public void onLoaderReset(Loader<Cursor> l) {
            }
        });
    }

    private static VideoResult readVideos(Cursor data) {
        Map<String, VideoFolder> folders = new LinkedHashMap<>();
        List<VideoItem> items = new ArrayList<>();
        long total = 0;
        if (data.moveToFirst()) {
            do {
                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (path == null) {
                    continue;
                }
                long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                VideoItem item = new VideoItem(
                        data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                        data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
                        path, size,
                        data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),
                        data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                String bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                VideoFolder folder = folders.get(bucketId);
                if (folder == null) {
                    folder = new VideoFolder();
                    folder.setId(bucketId);
                    folder.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                    folder.setCover(path);
                    folders.put(bucketId, folder);
                }
                folder.getItems().add(item);
                items.add(item);
                total += size;
            } while (data.moveToNext());
        }
        return new VideoResult(total, new ArrayList<>(folders.values()), items);
    }
}
