// Stand-in for com.jiajunhui.xapp.medialoader.bean.PhotoFolder (MediaLoader, not served): a
// bucket of photos; cover is the path of its newest photo.
package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolder extends BaseFolder {
    private String cover;
    private List<PhotoItem> items = new ArrayList<>();

    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public List<PhotoItem> getItems() { return items; }
    public void setItems(List<PhotoItem> items) { this.items = items; }
}
