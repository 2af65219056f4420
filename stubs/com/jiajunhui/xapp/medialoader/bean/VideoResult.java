// Stand-in for com.jiajunhui.xapp.medialoader.bean.VideoResult (MediaLoader, not served):
// the videos by bucket and all of them in one list.
package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoResult {
    private long totalSize;
    private List<VideoFolder> folders = new ArrayList<>();
    private List<VideoItem> items = new ArrayList<>();

    public VideoResult() {
    }

    public VideoResult(long totalSize, List<VideoFolder> folders, List<VideoItem> items) {
        this.totalSize = totalSize;
        this.folders = folders;
        this.items = items;
    }

    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public List<VideoFolder> getFolders() { return folders; }
    public void setFolders(List<VideoFolder> folders) { this.folders = folders; }
    public List<VideoItem> getItems() { return items; }
    public void setItems(List<VideoItem> items) { this.items = items; }
}
