package g3.videov2.module.permissionutils.utils

import android.Manifest

/** The permission sets the app asks for. */
object PermissionConstants {
    @JvmField
    val listPermissionsStorage = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** Voice recording: the microphone, and storage for the recorded file. */
    @JvmField
    val listPermissionsRecord = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
