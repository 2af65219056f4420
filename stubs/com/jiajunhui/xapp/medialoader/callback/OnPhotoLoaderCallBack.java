// Stand-in for com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack (MediaLoader, not
// served): the images query; onLoadFinish groups the MediaStore rows by bucket and hands the
// folders to onResult.
package com.jiajunhui.xapp.medialoader.callback;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.Loader;

import com.jiajunhui.xapp.medialoader.bean.PhotoFolder;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.PhotoResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class OnPhotoLoaderCallBack {
    public static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    };

    public Uri getQueryUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public String[] getSelectProjection() {
        return PROJECTION;
    }

    public String getSelections() {
        return MediaStore.Images.Media.SIZE + " > ?";
    }

    public String[] getSelectionsArgs() {
        return new String[]{"0"};
    }

    public String getSortOrderSql() {
        return MediaStore.Images.Media.DATE_MODIFIED + " DESC";
    }

    public void onLoadFinish(Loader<Cursor> loader, Cursor data) {
        Map<String, PhotoFolder> folders = new LinkedHashMap<>();
        long total = 0;
        if (data.moveToFirst()) {
            do {
                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path == null) {
                    continue;
                }
                long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                PhotoItem item = new PhotoItem(
                        data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
                        data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)),
                        path, size,
                        data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)));
                String bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                PhotoFolder folder = folders.get(bucketId);
                if (folder == null) {
                    folder = new PhotoFolder();
                    folder.setId(bucketId);
                    folder.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    folder.setCover(path);
                    folders.put(bucketId, folder);
                }
                folder.getItems().add(item);
                total += size;
            } while (data.moveToNext());
        }
        List<PhotoFolder> list = new ArrayList<>(folders.values());
        onResult(new PhotoResult(total, list));
    }

    public abstract void onResult(PhotoResult result);
}
