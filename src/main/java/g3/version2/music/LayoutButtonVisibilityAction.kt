package g3.version2.music

import android.view.View

class LayoutButtonVisibilityAction(
    private val manager: ManagerMusic
) : Function2<View, Int, Unit> {
    // Hides the music layout once the button layout becomes GONE.
    override fun invoke(view: View, data: Int) {
        // VISIBLE and INVISIBLE are ignored; only GONE hides the layout.
        if (data == View.GONE) {
            manager.hideLayout()
        }
    }
}
