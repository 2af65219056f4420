/*
 * Function object that hides the activity's intro when invoked.
 */
package g3.videov2.direct.activity

class HideIntroAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.hideIntro()
    }
}
