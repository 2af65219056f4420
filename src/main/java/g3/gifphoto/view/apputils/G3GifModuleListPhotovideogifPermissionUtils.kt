package g3.gifphoto.view.apputils

import android.Manifest

object G3GifModuleListPhotovideogifPermissionUtils {
    /**
     * Storage access the photo, GIF and video lists need.
     */
    val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
