/*
 * Multiplies progress by ten (7 becomes 70) and sends it to the archive popup, if one exists.
 */
package g3.videoeditor.activity

internal fun ArchiveProgressAction(activity: MainEditorActivity, progress: Int) {
    activity.mPopupArchiveProject?.updateProgress((progress * 10f).toInt())
}
