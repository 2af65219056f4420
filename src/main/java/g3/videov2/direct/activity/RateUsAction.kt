/*
 * Opens this app's own detail page through UtilLib, keyed by its package name.
 */
package g3.videov2.direct.activity

import mylibsutil.util.UtilLib

class RateUsAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        UtilLib.getInstance().showDetailApp(activity, activity.packageName)
    }
}
