/*
 * Hides loading, then on the UI thread requests a 720 resolution with a save callback.
 */
package g3.videoeditor.activity

internal fun ExportTemplateResolutionAction(activity: MainEditorActivity) {
    activity.hideLoading()
    activity.runOnUiThread {
        activity.setResolution(720, { ExportTemplateSaveAction(activity) }, false)
    }
}
