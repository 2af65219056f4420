package g3.videov2.module.permissionutils.utils

/** Outcome of the system permission dialog, as sorted by handleOnRequestPermissionResult. */
interface PermissionResultListener {
    fun onPermissionRationaleShouldBeShown()
    fun onPermissionPermanentlyDenied()
    fun onPermissionGranted()
}
