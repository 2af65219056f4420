/*
 * Routes child button clicks to the frames manager: button type 8 hides its layout, and every
 * other type is ignored.
 */
package g3.version2.frames

import android.view.View

class ButtonChildClickListener(private val frames: ManagerFrames) : (View, Int) -> Unit {
    override operator fun invoke(v: View, buttonType: Int) {
        // Button type 8 closes the layout
        if (buttonType == 8) {
            frames.hideLayout()
        }
    }
}
