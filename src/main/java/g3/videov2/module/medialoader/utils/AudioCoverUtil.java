/*
 * Reads the picture embedded in an audio file's metadata with MediaMetadataRetriever and decodes
 * it into a Bitmap, returning null when there is no picture or the file cannot be read.
 */
package g3.videov2.module.medialoader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * util get album from audio file
 */
public class AudioCoverUtil {
    public static  Bitmap createAlbumArt(String path) {
        Bitmap bitmap = null;
        // create object MediaMetadataRetriever
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        // Any failure while setting the source or reading the picture is printed and swallowed,
        // leaving bitmap null.
        try {
            //set data from path
            retriever.setDataSource(path);
            //get embedded picture
            byte[] embedPicture=  retriever.getEmbeddedPicture();
            //decode to bitmap
            if (embedPicture != null) {
                // decodeByteArray returns null when the bytes are not a decodable image, so null
                // also covers a corrupt picture.
                bitmap = BitmapFactory.decodeByteArray(embedPicture, 0, embedPicture.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            // Release sits in finally so the retriever is freed after a failure too; an error from
            // release is only printed.
            try {
                retriever.release();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return  bitmap;
    }
}
