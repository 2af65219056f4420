/*
 * Opens a saved home project in the main editor with its photo paths and key; if the manager data
 * or the key's editor data is missing, the !! throws.
 */
package g3.videov2.direct.activity

import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.uihome.entities.HomeProject

class ProjectItemClickAction(
    private val activity: DirectUiHomeActivity,
    private val item: HomeProject,
) : () -> Unit {
    override fun invoke() {
        val editor = activity.managerData?.getVideoData(item.key)?.editor
        MainEditorActivity.startActivityMainEditor(
            activity,
            activity.getListPathPhoto(editor!!.listItemPhotoData),
            item.key,
        )
    }
}
