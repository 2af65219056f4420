package g3.videov2.module.permissionutils.utils

import android.app.Activity
import android.app.AlertDialog
import g3.videoeditor.R

/** The dialogs shown around a permission request. */
class PermissionAppUtils {
    companion object {
        /** Explains why the permission is needed; Allow asks again, Cancel gives up. */
        @JvmStatic
        fun showDialogAllow(activity: Activity, rePermission: () -> Unit, doCancel: () -> Unit) {
            show(activity, R.string.permission_allow_message_shared, R.string.permission_allow_shared, rePermission, doCancel)
        }

        /** The permission was refused for good; Settings opens the app settings, Cancel gives up. */
        @JvmStatic
        fun showDialogDenied(activity: Activity, rePermission: () -> Unit, doCancel: () -> Unit) {
            show(activity, R.string.permission_denied_message_shared, R.string.permission_settings_shared, rePermission, doCancel)
        }

        private fun show(activity: Activity, message: Int, positive: Int, onOk: () -> Unit, onCancel: () -> Unit) {
            if (activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title_shared)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive) { dialog, _ ->
                    dialog.dismiss()
                    onOk()
                }
                .setNegativeButton(R.string.permission_cancel_shared) { dialog, _ ->
                    dialog.dismiss()
                    onCancel()
                }
                .show()
        }
    }
}
