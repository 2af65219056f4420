/*
 * Stores the unzipped template path on the activity, sends a use-template analytics event, then
 * starts photo picking for that path.
 */
package g3.videov2.direct.activity

import lib.myfirebase.MyFirebase

class TemplateUseAction(private val activity: DirectUiHomeActivity) : (String) -> Unit {
    override fun invoke(pathUnZip: String) {
        activity.pathTemplate = pathUnZip
        MyFirebase.sendEvent(activity, "CLICK_BUTTON_USE_TEMPLATE")
        activity.pickPhotoForTemplate(activity.pathTemplate)
    }
}
