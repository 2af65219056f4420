/*
 * One image file from MediaStore; it adds nothing to the common file fields.
 */
package g3.videov2.module.medialoader.bean;

public class PhotoItem extends BaseItem {
    public PhotoItem() {
    }

    public PhotoItem(int id, String displayName, String path, long size, long modified) {
        super(id, displayName, path, size, modified);
    }
}
