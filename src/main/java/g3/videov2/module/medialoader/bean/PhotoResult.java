/*
 * The images of one MediaStore read, held both as one flat list, newest first, and grouped into
 * folders. As MediaLoader fills it, each item appears in the flat list and in exactly one folder.
 */
package g3.videov2.module.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

public class PhotoResult {
    private List<PhotoFolder> folders = new ArrayList<>();
    private List<PhotoItem> items = new ArrayList<>();

    public PhotoResult() {
    }

    public PhotoResult(List<PhotoFolder> folders, List<PhotoItem> items) {
        this.folders = folders;
        this.items = items;
    }

    public List<PhotoFolder> getFolders() { return folders; }
    public void setFolders(List<PhotoFolder> folders) { this.folders = folders; }
    public List<PhotoItem> getItems() { return items; }
    public void setItems(List<PhotoItem> items) { this.items = items; }
}
