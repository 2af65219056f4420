/*
 * Common fields of a photo, video or audio file read from MediaStore: row id, display name, file
 * path, size and modification time. Being Serializable, an item can be stored as a Serializable
 * extra in a Bundle or Intent.
 */
package g3.videov2.module.medialoader.bean;

import java.io.Serializable;

/**
 * One media file as MediaStore lists it.
 */
public class BaseItem implements Serializable {
    private int id;
    private String displayName;
    private String path;
    private long size;
    /**
     * As MediaLoader fills it, this is DATE_MODIFIED from MediaStore, in seconds, or 0 when the
     * column is missing or null.
     */
    private long modified;

    public BaseItem() {
    }

    public BaseItem(int id, String displayName, String path, long size, long modified) {
        this.id = id;
        this.displayName = displayName;
        this.path = path;
        this.size = size;
        this.modified = modified;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    /**
     * Returns the same value as getDisplayName; it has no setter of its own.
     */
    public String getName() { return displayName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getModified() { return modified; }
    public void setModified(long modified) { this.modified = modified; }
}
