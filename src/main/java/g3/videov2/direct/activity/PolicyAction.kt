/*
 * Opens the privacy policy URL from string resources through UtilLib's actionView.
 */
package g3.videov2.direct.activity

import mylibsutil.util.UtilLib

class PolicyAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        UtilLib.getInstance()
            .actionView(activity, activity.resources.getString(g3.videoeditor.R.string.url_privacy_policy))
    }
}
