// Stand-in for com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack (MediaLoader, not
// served): receives the videos found by MediaLoader.loadVideos.
package com.jiajunhui.xapp.medialoader.callback;

import com.jiajunhui.xapp.medialoader.bean.VideoResult;

public interface OnVideoLoaderCallBack {
    void onResult(VideoResult result);
}
