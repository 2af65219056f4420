/*
 * Shows download progress in the loading popup; a percent of 42 displays "42 %".
 */
package g3.videov2.direct.activity

class DownloadTemplateProgressCallback(private val activity: DirectUiHomeActivity) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        activity.updateMessagePopupLoading("$percent %")
    }
}
