package g3.videov2.direct.activity

import g3.version2.photos.transition.utils.ExtractFile
import kotlin.jvm.internal.Ref

/**
 * Runs once the download is finished and unzips the archive into the shared unzip folder; an
 * archive that can't be unzipped ends in onFail.
 */
class DownloadTemplateUnzipCallback(
    private val pathFileUnZip: Ref.ObjectRef<String>,
    private val onSuccess: (String) -> Unit,
    private val activity: DirectUiHomeActivity,
    private val onFail: () -> Unit,
) : (String) -> Unit {
    /**
     * For pathDownload "/x/t1", the archive read is "/x/t1.zip".
     */
    override fun invoke(pathDownload: String) {
        ExtractFile(
            DownloadTemplateSuccessCallback(onSuccess, pathFileUnZip, activity)
        ).unzip(
            "$pathDownload.zip",
            pathFileUnZip.element,
            onFail,
        )
    }
}
