/*
 * Relays the mask view's apply event to the editor activity, passing along the photo controller it
 * was built with.
 */
package g3.videoeditor.activity

import g3.version2.editor.customview.mask.MaskView
import g3.version2.photos.ControllerPhotos

class MaskApplyListener(private val activity: MainEditorActivity, private val controllerPhotos: ControllerPhotos) :
    MaskView.OnApplyMask {

    override fun onApply() {
        activity.applyMask(controllerPhotos)
    }

}
