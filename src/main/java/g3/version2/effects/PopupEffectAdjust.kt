/*
 * A popup that hosts one effect's adjustment controls, with only the reset button shown. `show`
 * hands the adjust container to the effect, and `hide` takes the controls back and clears the
 * global preview flag.
 */
package g3.version2.effects

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

class PopupEffectAdjust(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout,
    idTitle: Int,
    idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {
    val tag = "PopupEffectAdjust"
    private var itemBaseItemEffect: BaseItemEffect? = null
    private var layoutParentAdjust: LinearLayout? = null
    private var txtMessageNothingAdjustEffect: TextView? = null

    override fun onCreate() {
        btnApplyForAll?.visibility = View.GONE
        btnApply?.visibility = View.GONE
        btnReset?.visibility = View.VISIBLE
        layoutParentAdjust = layout?.findViewById(R.id.layoutParentAdjust)
        txtMessageNothingAdjustEffect =
            layout?.findViewById(R.id.txtMessageNothingAdjustEffect)
        // Reset acts on whichever effect is current. After `hide` the effect is null, so reset
        // does nothing.
        onReset = {
            itemBaseItemEffect?.onReset()
        }
    }

    fun show(itemBaseItemEffectParam: BaseItemEffect) {
        super.show()
        // If the adjust container was not found in `onCreate`, the effect is never stored or
        // shown, and reset stays a no-op.
        layoutParentAdjust?.let {
            itemBaseItemEffect = itemBaseItemEffectParam
            itemBaseItemEffect!!.showAdjust(
                it
            )
        }
    }

    override fun hide() {
        super.hide()
        itemBaseItemEffect?.hideAdjust()
        itemBaseItemEffect = null
        // Clears the shared static preview flag on `CustomViewMain` whenever the popup closes.
        CustomViewMain.preview = false
    }

    override fun fillData() {
    }
}
