package g3.videov2.module.medialoader.utils;

/**
 * selection util
 */
public class FileLoaderSelection {
    public static String getSelection(String[] types, String[] selectionArgs) {
        //check empty types
        if (types != null && types.length > 0) {
            //create string builder %ext
            for (String ext : types) {
                StringBuilder builder = new StringBuilder("%").append(ext);
            }
        }
        return null;
    }
}
