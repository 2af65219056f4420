package g3.videov2.module.medialoader.callback;

import g3.videov2.module.medialoader.bean.AudioResult;

public interface OnAudioLoaderCallBack {
    /** Called on the main thread once MediaStore has been read. */
    void onResult(AudioResult result);
}
