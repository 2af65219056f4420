package g3.videov2.module.permissionutils.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Request code of the app-settings screen; callers ask again when it returns. */
private const val REQUEST_CODE_APP_SETTINGS = 3001

private const val PREFS = "permission_utils"

/**
 * Asks for [permissions]. All granted: onPermissionGranted at once. Refused before: the
 * listener explains and may ask again. Refused with "don't ask again" (no rationale although
 * asked before): the listener may open the app settings. Otherwise the system dialog is shown
 * and its answer arrives in onRequestPermissionsResult with [requestCode].
 */
fun requestPermissionsActivity(
    activity: Activity,
    permissions: Array<String>,
    requestCode: Int,
    listener: RequestPermissionListener
) {
    val denied = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    val ask = {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        denied.forEach { prefs.putBoolean(it, true) }
        prefs.apply()
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
    when {
        denied.isEmpty() -> listener.onPermissionGranted()
        denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
            listener.onPermissionRationaleShouldBeShown { ask() }
        denied.any { wasAsked(activity, it) } ->
            listener.onPermissionPermanentlyDenied { openAppSettings(activity) }
        else -> ask()
    }
}

/**
 * Sorts the system dialog's answer for [permissionCode]; other request codes are ignored.
 * All granted: onPermissionGranted. A refusal the system may ask about again:
 * onPermissionRationaleShouldBeShown. Otherwise ("don't ask again", or the dialog was
 * dismissed with no answer): onPermissionPermanentlyDenied.
 */
fun handleOnRequestPermissionResult(
    activity: Activity,
    permissionCode: Int,
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
    listener: PermissionResultListener
) {
    if (requestCode != permissionCode) return
    val denied = permissions.filterIndexed { i, _ ->
        i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED
    }
    when {
        permissions.isNotEmpty() && denied.isEmpty() -> listener.onPermissionGranted()
        denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
            listener.onPermissionRationaleShouldBeShown()
        else -> listener.onPermissionPermanentlyDenied()
    }
}

private fun wasAsked(activity: Activity, permission: String): Boolean =
    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(permission, false)

private fun openAppSettings(activity: Activity) {
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", activity.packageName, null)
    )
    activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS)
}

/** requestPermissionsActivity called on the activity. */
@JvmName("requestPermissionsOf")
fun Activity.requestPermissionsActivity(
    permissions: Array<String>,
    requestCode: Int,
    listener: RequestPermissionListener
) = requestPermissionsActivity(this, permissions, requestCode, listener)

/** handleOnRequestPermissionResult called on the activity. */
@JvmName("handleOnRequestPermissionResultOf")
fun Activity.handleOnRequestPermissionResult(
    permissionCode: Int,
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
    listener: PermissionResultListener
) = handleOnRequestPermissionResult(this, permissionCode, requestCode, permissions, grantResults, listener)
