/*
 * One video file from MediaStore, adding its length to the common file fields. MediaLoader reads
 * it from the DURATION column, giving 0 when that is missing.
 */
package g3.videov2.module.medialoader.bean;

public class VideoItem extends BaseItem {
    /** Milliseconds. */
    private long duration;

    public VideoItem() {
    }

    public VideoItem(int id, String displayName, String path, long size, long modified, long duration) {
        super(id, displayName, path, size, modified);
        this.duration = duration;
    }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
