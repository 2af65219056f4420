/*
 * Tutorial listener that ignores the view it is given.
 */
package g3.version2.other

import android.view.View

internal object ShowTutorialListener : (View) -> Unit {
    override fun invoke(p: View) {}
}
