package g3.videov2.module.medialoader.callback;

import g3.videov2.module.medialoader.bean.PhotoResult;

public interface OnPhotoLoaderCallBack {
    /** Called on the main thread once MediaStore has been read. */
    void onResult(PhotoResult result);
}
