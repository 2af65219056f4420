package g3.videoeditor.activity

/**
 * Runs the activity's saveVideo on the UI thread, whichever thread calls this.
 */
internal fun SaveVideoOnUiThreadAction(activity: MainEditorActivity) {
    activity.runOnUiThread {
        activity.saveVideo()
    }
}
