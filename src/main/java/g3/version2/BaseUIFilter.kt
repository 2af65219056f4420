/*
 * A base controller for an editor panel with a title and back, apply and reset buttons. The first
 * show() inflates the layout, binds those buttons, runs the subclass onCreate, then adds the panel
 * to layoutParent and calls fillData on the UI thread. Later shows only refill it and make it
 * visible. Button taps go through one listener to onBack, onApplyForAll or the onReset callback,
 * and both onBack and onApplyForAll hide the panel before firing onCancel or onApply.
 */
package g3.version2

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

abstract class BaseUIFilter(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    @param:StringRes private val idTitle: Int,
    @param:LayoutRes private val idLayout: Int
) {
    /**
     * Stays null until the first show(), and that null is what tells show() to build the panel
     * instead of reusing it.
     */
    var layout: View? = null
    var typeControlSticker: TypeControlSticker? = null

    /**
     * The owner sets these; by default they do nothing.
     */
    var onCancel: () -> Unit = {}
    var onApply: () -> Unit = {}
    var onReset: () -> Unit = {}
    /**
     * Only the first call inflates; each later call runs fillData again, so subclasses must make
     * it safe to repeat.
     */
    open fun show() {
        if (layout == null) {
            initViewInDoBackground()
        } else {
            mainEditorActivity?.runOnUiThread {
                fillData()
                layout?.visibility = View.VISIBLE
                layout?.requestLayout()
                layout?.invalidate()
            }
        }
    }

    abstract fun fillData()


    /**
     * Besides hiding, this always turns the CustomViewMain preview off.
     */
    open fun hide() {
        mainEditorActivity?.runOnUiThread {
            layout?.visibility = View.GONE
            layout?.requestLayout()
            layout?.invalidate()
            CustomViewMain.setPreview(false)
        }
    }

    /**
     * Inflation and view lookup run on the calling thread, and only the attach and fill steps are
     * posted to the UI thread. The root view must be a LinearLayout or the cast throws.
     */
    private fun initViewInDoBackground() {
        layout = View.inflate(mainEditorActivity, idLayout, null) as LinearLayout?
        // Consume clicks so they don't reach the views underneath
        if (layout != null)
            layout!!.setOnClickListener {
            }

        // This has to run before onCreate, so subclasses can already use the button and title
        // fields.
        findViewByIdBottom()
        onCreate()
        mainEditorActivity?.runOnUiThread {
            if (layoutParent != null) {
                layoutParent.addView(layout)
            }
            fillData()
            layout?.requestLayout()
            layout?.invalidate()
        }
    }

    var onCustomClickListener: OnCustomClickListener =
        OnCustomClickListener { v, motionEvent ->
            if (v!! == btnBack) {
                onBack()
            } else if (v == btnApplyForAll) {
                onApplyForAll()
            } else if (v == btnApply) {
                onApplyForAll()
            } else if (v == btnReset) {
                onReset()
            }
        }

    open fun onBack() {
        // Hiding and onCancel happen only when showInterstitialWithTime calls this lambda back.
        InstanceConnectLibWithAds.showInterstitialWithTime({
            hide()
            onCancel()
        }, InstanceConnectLibWithAds.time90s)
    }

    open fun onApplyForAll() {
        hide()
        onApply()
    }

    abstract fun onCreate()


    var layoutParentTitle: FrameLayout? = null
    var btnApplyForAll: LinearLayout? = null
    var btnBack: LinearLayout? = null
    var btnApply: LinearLayout? = null
    var btnReset: LinearLayout? = null
    var txtTitle: TextView? = null

    /**
     * An id missing from the layout leaves its field null and that button without a listener.
     */
    private fun findViewByIdBottom() {
        if (layout == null) return
        layoutParentTitle = layout!!.findViewById(g3.videoeditor.R.id.layoutParentTitle)
        btnApplyForAll = layout!!.findViewById(g3.videoeditor.R.id.btnApplyForAll)
        btnBack = layout!!.findViewById(videotogif.gifconverter.R.id.btnBack)
        btnApply = layout!!.findViewById(g3.videoeditor.R.id.btnApply)
        btnReset = layout!!.findViewById(g3.videoeditor.R.id.btnReset)
        txtTitle = layout!!.findViewById(g3.module.pickimage.R.id.txtTitle)

        if (txtTitle != null) {
            // The title is set in a posted task, which checks txtTitle again because the field may
            // have changed by the time the task runs.
            txtTitle!!.post {
                if (txtTitle == null) return@post
                txtTitle!!.setText(mainEditorActivity?.resources?.getString(idTitle))
            }
        }

        if (btnBack != null) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnBack!!, onCustomClickListener)
        }
        if (btnApplyForAll != null) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                btnApplyForAll!!,
                onCustomClickListener
            )
        }
        if (btnApply != null) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApply!!, onCustomClickListener)
        }

        if (btnReset != null) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnReset!!, onCustomClickListener)
        }
    }

    val isShow: Boolean
        get() = layout?.visibility == View.VISIBLE

    /**
     * Before the first show, layout is null, so isShow and isHide are both false.
     */
    val isHide: Boolean
        get() {
            if (layout?.visibility == View.GONE) return true
            if (layout?.visibility == View.INVISIBLE) return true
            return false
        }

    /**
     * While the panel is visible, a back press applies the changes instead of cancelling and
     * returns false to say it was handled. Otherwise it returns true.
     */
    open fun isBackContinue(): Boolean {
        if (isShow) {
            hide()
            onApplyForAll()
            return false
        }
        return true
    }

}
