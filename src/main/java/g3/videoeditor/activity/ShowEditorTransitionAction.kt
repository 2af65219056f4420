package g3.videoeditor.activity

import g3.version2.photos.ItemPhoto

/**
 * Opens the transition editor for the photo, if the editor manager exists, with both flags false.
 */
internal fun ShowEditorTransitionAction(activity: MainEditorActivity, photo: ItemPhoto) {
    activity.managerEditor?.showEditorTransition(photo, false, false)
}
