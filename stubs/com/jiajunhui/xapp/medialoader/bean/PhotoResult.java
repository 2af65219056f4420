// Stand-in for com.jiajunhui.xapp.medialoader.bean.PhotoResult (MediaLoader, not served).
package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

public class PhotoResult {
    private long totalSize;
    private List<PhotoFolder> folders = new ArrayList<>();

    public PhotoResult() {
    }

    public PhotoResult(long totalSize, List<PhotoFolder> folders) {
        this.totalSize = totalSize;
        this.folders = folders;
    }

    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public List<PhotoFolder> getFolders() { return folders; }
    public void setFolders(List<PhotoFolder> folders) { this.folders = folders; }

    @Override
    public String toString() {
        return "PhotoResult{totalSize=" + totalSize + ", folders=" + folders.size() + '}';
    }
}
