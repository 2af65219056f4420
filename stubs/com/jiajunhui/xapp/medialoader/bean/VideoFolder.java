// Stand-in for com.jiajunhui.xapp.medialoader.bean.VideoFolder (MediaLoader, not served).
package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoFolder extends BaseFolder {
    private String cover;
    private List<VideoItem> items = new ArrayList<>();

    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public List<VideoItem> getItems() { return items; }
    public void setItems(List<VideoItem> items) { this.items = items; }
}
