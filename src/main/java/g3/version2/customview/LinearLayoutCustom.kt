/*
 * Gives a LinearLayout a replaceable callback that fires after each visibility change the
 * framework reports to it.
 */
package g3.version2.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class LinearLayoutCustom : LinearLayout {

    /**
     * Does nothing until assigned; it receives the view whose visibility changed, which may be an
     * ancestor.
     */
    var onVisibilityChanged: (view:View,visibility:Int) -> Unit = { _, _ -> }
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        onVisibilityChanged.invoke(changedView,visibility)
    }
}
