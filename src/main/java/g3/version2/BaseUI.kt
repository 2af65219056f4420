/*
 * Manages a lazily inflated editor panel with back, apply, apply-for-all and reset buttons, shown
 * inside a parent FrameLayout of the editor activity. The first show() inflates the layout, finds
 * and wires the buttons, calls onCreate, then attaches it and calls fillData on the UI thread.
 * Later show() calls only refill and make it visible again. Subclasses supply fillData and
 * onCreate and react through the onCancel, onApply and onReset callbacks.
 */
package g3.version2

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

abstract class BaseUI(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) {
    var layout: View? = null
    var btnApplyForAll: LinearLayout? = null
    var btnApply: LinearLayout? = null
    var btnBack: LinearLayout? = null
    var btnReset: LinearLayout? = null
    var layoutParentTitle: FrameLayout? = null
    var txtTitle: TextView? = null
    var typeControlSticker: TypeControlSticker? = null

    var onCancel: () -> Unit = {}
    var onApply: () -> Unit = {}
    var onReset: () -> Unit = {}

    var onCustomClickListener: OnCustomClickListener = object : OnCustomClickListener {
        override fun OnCustomClick(v: View?, event: MotionEvent?) {
            // A null view throws here. Apply and apply-for-all both route to onApplyForAll, so
            // they act the same unless a subclass overrides it.
            if (v!! == btnBack) onBack()
            else if (v == btnApplyForAll || v == btnApply) onApplyForAll()
            else if (v == btnReset) onReset.invoke()
        }
    }

    open fun show() {
        // Because the layout is kept after the first call, onCreate and the button wiring run once
        // per instance.
        if (layout == null) initViewInDoBackground()
        else {
            mainEditorActivity?.runOnUiThread {
                fillData()
                layout?.visibility = LinearLayout.VISIBLE
                layout?.requestLayout()
                layout?.invalidate()
            }
        }
    }

    open fun hide() {
        mainEditorActivity?.runOnUiThread {
            layout?.visibility = LinearLayout.GONE
            layout?.requestLayout()
            layout?.invalidate()
            // Every hide also switches the CustomViewMain preview off.
            CustomViewMain.setPreview(false)
        }
    }

    open fun onBack() {
        // hide and onCancel run only inside the callback given to showInterstitialWithTime, so
        // they depend on that call invoking it.
        InstanceConnectLibWithAds.showInterstitialWithTime({
            hide()
            onCancel.invoke()
        }, InstanceConnectLibWithAds.time90s)
    }

    open fun onApplyForAll() {
        onApply.invoke()
    }

    private fun initViewInDoBackground() {
        // The root of idLayout must be a LinearLayout, or this cast throws.
        layout = View.inflate(mainEditorActivity, idLayout, null) as LinearLayout?
        // Consume clicks so they don't reach the views underneath
        layout?.setOnClickListener { }
        // Views are found before onCreate so subclass setup can use the buttons and title.
        findViewByIdBottom()
        onCreate()
        // Inflation and lookup run on the calling thread; only attaching and fillData are posted
        // to the UI thread.
        mainEditorActivity?.runOnUiThread {
            layoutParent?.addView(layout)
            fillData()
            layout?.requestLayout()
            layout?.invalidate()
        }
    }

    private fun findViewByIdBottom() {
        layout?.let {
            layoutParentTitle = it.findViewById(g3.videoeditor.R.id.layoutParentTitle)
            btnApplyForAll = it.findViewById(g3.videoeditor.R.id.btnApplyForAll)
            btnApply = it.findViewById(g3.videoeditor.R.id.btnApply)
            btnBack = it.findViewById(videotogif.gifconverter.R.id.btnBack)
            btnReset = it.findViewById(g3.videoeditor.R.id.btnReset)
            txtTitle = it.findViewById(g3.module.pickimage.R.id.txtTitle)
            // The title is set in a posted task, so it appears after the current message finishes.
            txtTitle?.post {
                txtTitle?.text = mainEditorActivity?.resources?.getString(idTitle)
            }
            btnBack?.let { it1 -> UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it1, onCustomClickListener) }
            btnApplyForAll?.let { it1 -> UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it1, onCustomClickListener) }
            btnApply?.let { it1 -> UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it1, onCustomClickListener) }
            btnReset?.let { it1 -> UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it1, onCustomClickListener) }
        }
    }

    fun isShow(): Boolean {
        return layout?.visibility == LinearLayout.VISIBLE
    }

    fun isHide(): Boolean {
        // Before the first show the layout is null, so isShow and isHide both return false.
        return layout?.visibility == LinearLayout.GONE || layout?.visibility == LinearLayout.INVISIBLE
    }

    /**
     * Returns false when a visible panel consumed the back action by hiding, and true when the
     * caller should continue.
     */
    open fun isBackContinue(): Boolean {
        return if (isShow()) {
            hide()
            false
        } else true
    }

    abstract fun fillData()

    abstract fun onCreate()
}
