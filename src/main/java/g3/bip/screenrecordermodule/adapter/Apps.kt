package g3.bip.screenrecordermodule.adapter

import android.graphics.drawable.Drawable

/**
 * A launchable app: item is its label, data its package name.
 */
class Apps(var item: String, var data: String, var appIcon: Drawable?) {
    var isSelected: Boolean = false
}
