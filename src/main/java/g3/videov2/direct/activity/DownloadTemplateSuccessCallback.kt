/*
 * Finishes a template download by ignoring the path it gets, passing the shared unzip folder's
 * current value plus "/data" to onSuccess, then hiding loading.
 */
package g3.videov2.direct.activity

import kotlin.jvm.internal.Ref

class DownloadTemplateSuccessCallback(
    private val onSuccess: (String) -> Unit,
    private val pathFileUnZip: Ref.ObjectRef<String>,
    private val activity: DirectUiHomeActivity,
) : (String) -> Unit {
    override fun invoke(path: String) {
        onSuccess.invoke(pathFileUnZip.element + "/data")
        activity.hideLoading()
    }
}
