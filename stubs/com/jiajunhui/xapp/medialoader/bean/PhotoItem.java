// Stand-in for com.jiajunhui.xapp.medialoader.bean.PhotoItem (MediaLoader, not served).
package com.jiajunhui.xapp.medialoader.bean;

public class PhotoItem extends BaseItem {
    public PhotoItem() {
    }

    public PhotoItem(long id, String displayName, String path, long size, long modified) {
        super(id, displayName, path, size, modified);
    }
}
