/*
 * Handles a failed template download: shows a short load-error toast, hides the activity's loading
 * popup, then runs the caller's onFail.
 */
package g3.videov2.direct.activity

import android.widget.Toast

class DownloadTemplateFailCallback(
    private val activity: DirectUiHomeActivity,
    private val onFail: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(
            activity,
            activity.resources.getString(g3.videoeditor.R.string.mg_to_text_load_data_error),
            Toast.LENGTH_SHORT
        ).show()
        activity.hideLoading()
        onFail.invoke()
    }
}
