package g3.videov2.module.permissionutils.utils

/** Outcome of requestPermissionsActivity before the system dialog is shown. */
interface RequestPermissionListener {
    /** The user refused before: explain, then call [requestPermission] to ask again. */
    fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit)

    /** The user refused with "don't ask again": [openAppSetting] opens the app's settings. */
    fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit)

    fun onPermissionGranted()
}
