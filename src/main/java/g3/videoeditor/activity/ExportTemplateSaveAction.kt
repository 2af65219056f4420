/*
 * Runs the activity's saveVideo on the UI thread, whichever thread calls this.
 */
package g3.videoeditor.activity

internal fun ExportTemplateSaveAction(activity: MainEditorActivity) {
    activity.runOnUiThread {
        activity.saveVideo()
    }
}
