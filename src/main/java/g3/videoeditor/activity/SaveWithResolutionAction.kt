package g3.videoeditor.activity

/**
 * Passes the chosen resolution straight to the activity's saveVideoWithResolution.
 */
internal fun SaveWithResolutionAction(activity: MainEditorActivity, resolution: Int) {
    activity.saveVideoWithResolution(resolution)
}
