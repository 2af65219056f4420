package g3.videov2.module.medialoader.callback;

import g3.videov2.module.medialoader.bean.VideoResult;

public interface OnVideoLoaderCallBack {
    /** Called on the main thread once MediaStore has been read. */
    void onResult(VideoResult result);
}
