/*
 * Requests the set in G3GifModuleListPhotovideogifPermissionUtils.PERMISSIONS and runs
 * permissionSuccessMenu once all of them are granted. requestPermission either calls the callback
 * at once or opens the system dialog with request code 1000. The hosting Activity must forward its
 * onRequestPermissionsResult here for the callback to fire after the dialog. Both paths cast the
 * context to Activity.
 */
package g3.gifphoto.view.apputils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.app.ActivityCompat

class G3GifModuleListPhotovideogifPermissionApp(context: Context, private val permissionSuccessMenu: () -> Unit) {

    companion object {
        /**
         * Lives in the companion, so it is shared by all instances; it is set when a denied
         * permission no longer shows a rationale and is never reset in this class.
         */
        var mIsDoNotShowClicked = false
    }

    private var mIsNotGranted = false

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray,context: Context) {
        when (requestCode) {
            1000 -> {
                mIsNotGranted = false
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        mIsNotGranted = true
                        // After a denial, false from shouldShowRequestPermissionRationale means
                        // the system will not show the request dialog again for this permission.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                context as Activity, permission
                            )
                        ) {
                            mIsDoNotShowClicked = true
                        }

                    } else {
                        Log.d("SSSSSSSSSSA", "1=$mIsNotGranted")
                    }
                }

                if (!mIsNotGranted) {
                    Log.d("SSSSSSSSSSA", "2=$mIsNotGranted")
                    permissionSuccessMenu()
                }
            }
        }
    }

    fun requestPermission(context: Context) {
        if (!hasPermissions(context, *G3GifModuleListPhotovideogifPermissionUtils.PERMISSIONS)) {
            ActivityCompat.requestPermissions(
                context as Activity, G3GifModuleListPhotovideogifPermissionUtils.PERMISSIONS, 1000
            )
        } else {
            permissionSuccessMenu()
        }
    }

    /**
     * Returns false at the first permission that is not granted; a null context skips the checks
     * and returns true.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null && permissions != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }
}
