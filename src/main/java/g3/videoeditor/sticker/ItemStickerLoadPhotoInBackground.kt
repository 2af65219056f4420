/*
 * Loads sticker frames from a path. Paths ending in gif, in any letter case, are decoded through
 * loadPhotoFromGIF with a non-null mainEditorActivity; all other paths go to loadAllPhoto.
 */
package g3.videoeditor.sticker

import android.graphics.Bitmap

import java.util.Locale

suspend fun ItemSticker.loadPhotoInBackground(pathFolderLocal: String): java.util.ArrayList<Bitmap> {

    return if (pathFolderLocal.uppercase(Locale.ROOT)
            .endsWith("gif".uppercase(Locale.ROOT))
    ) {
        loadPhotoFromGIF(pathFolderLocal,
            mainEditorActivity!!
        )
    } else {
        loadAllPhoto(pathFolderLocal)
    }
}
