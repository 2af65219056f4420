package g3.version2.text

import android.view.View

internal class LayoutButtonVisibilityAction(private val text: ManagerText) : (View, Int) -> Unit {
    override fun invoke(view: View, visibility: Int) {
        // 8 is View.GONE
        if (visibility == 8){
            text.hideLayout()
        }
    }
}
