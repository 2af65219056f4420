/*
 * Looks up the editor's line-colour row and its four coloured line views once, then toggles the
 * row's visibility.
 */
package g3.version2.other

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerLineColor(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerLineColor"
    var layoutLineColor: LinearLayout? = null
    var lineColorEffect: ImageView? = null
    var lineColorText: ImageView? = null
    var lineColorSticker: ImageView? = null
    var lineColorFrame: ImageView? = null

    /**
     * Construction must come after the activity's content view is set; any id that is not found
     * leaves its field null.
     */
    init {
        layoutLineColor = mainEditorActivity.findViewById(R.id.layoutLineColor)
        lineColorEffect = mainEditorActivity.findViewById(R.id.lineColorEffect)
        lineColorText = mainEditorActivity.findViewById(R.id.lineColorText)
        lineColorSticker = mainEditorActivity.findViewById(R.id.lineColorSticker)
        lineColorFrame = mainEditorActivity.findViewById(R.id.lineColorFrame)
    }

    /**
     * INVISIBLE keeps the row's layout space, so neighbouring views do not shift.
     */
    fun hide() {
        layoutLineColor?.visibility = View.INVISIBLE
    }

    fun show() {
        layoutLineColor?.visibility = View.VISIBLE
    }
}
