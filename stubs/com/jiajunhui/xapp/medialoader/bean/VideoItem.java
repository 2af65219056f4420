// Stand-in for com.jiajunhui.xapp.medialoader.bean.VideoItem (MediaLoader, not served);
// duration in milliseconds, as MediaStore gives it.
package com.jiajunhui.xapp.medialoader.bean;

public class VideoItem extends BaseItem {
    private long duration;

    public VideoItem() {
    }

    public VideoItem(long id, String displayName, String path, long size, long modified, long duration) {
        super(id, displayName, path, size, modified);
        this.duration = duration;
    }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
