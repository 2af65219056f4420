/*
 * Shows the restore-VIP-failed toast, wrapped in runOnUiThread so any thread, including a
 * background callback, may invoke it.
 */
package g3.videov2.direct.activity

import android.widget.Toast

class RestoreFailToastAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                activity.resources.getString(g3.videoeditor.R.string.message_restore_vip_fail),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
