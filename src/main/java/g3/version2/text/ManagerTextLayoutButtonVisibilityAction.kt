/*
 * Hides the text layout once the view becomes GONE; other visibility values are ignored.
 */
package g3.version2.text

import android.view.View

internal class LayoutButtonVisibilityAction(private val text: ManagerText) : (View, Int) -> Unit {
    override fun invoke(view: View, visibility: Int) {
        if (visibility == View.GONE){
            text.hideLayout()
        }
    }
}
