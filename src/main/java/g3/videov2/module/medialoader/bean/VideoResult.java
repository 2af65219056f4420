/*
 * The videos of one MediaStore read, held both as one flat list, newest first, and grouped into
 * folders. As MediaLoader fills it, each item appears in the flat list and in exactly one folder.
 */
package g3.videov2.module.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoResult {
    private List<VideoFolder> folders = new ArrayList<>();
    private List<VideoItem> items = new ArrayList<>();

    public VideoResult() {
    }

    public VideoResult(List<VideoFolder> folders, List<VideoItem> items) {
        this.folders = folders;
        this.items = items;
    }

    public List<VideoFolder> getFolders() { return folders; }
    public void setFolders(List<VideoFolder> folders) { this.folders = folders; }
    public List<VideoItem> getItems() { return items; }
    public void setItems(List<VideoItem> items) { this.items = items; }
}
