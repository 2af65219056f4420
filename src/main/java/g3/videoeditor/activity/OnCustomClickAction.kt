/*
 * Forwards this click to the activity's btnSaveClick handler, adding no other logic.
 */
package g3.videoeditor.activity

internal fun OnCustomClickAction(activity: MainEditorActivity) {
    activity.btnSaveClick()
}
