/*
 * A shortcut action screen that reports SplashActivity's class name through getPackageLaucher.
 */
package g3.videov2.direct.activity.tool

import g3.bip.screenrecordermodule.ui.ShortcutActionActivity
import g3.videoeditor.activity.SplashActivity

class DirectRecordShortcutScreenActivity : ShortcutActionActivity() {
    override fun getPackageLaucher(): String {
        return SplashActivity::class.java.name
    }
}
