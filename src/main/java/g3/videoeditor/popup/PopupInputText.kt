/*
 * Full-screen dialog for typing one text value, which it passes to onApplyText only when apply is
 * pressed with input that is neither empty nor a single space. show(str) opens the dialog, then
 * after layout requests focus and the keyboard and fills the field with str, cursor at the end.
 * While the dialog is started, a global-layout listener on the activity's editor parent measures
 * how much of the popup root lies below the visible window frame and sizes a spacer view to that
 * height. onStop removes that listener, so the next onStart can add a fresh one. Cancel and back
 * both end by calling popupInputTextOnDismissListener; apply does not.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import g3.videoeditor.R

import kotlinx.android.synthetic.main.popup_input_text.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupInputText(private val activity: Activity,private val onApplyText:(String)->Unit,private val popupInputTextOnDismissListener: () -> Unit) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /**
     * Written only by the layout listener: true while the spacer has a positive height, false
     * otherwise; it starts false and onStop does not reset it.
     */
    var isShowKeyboard = false
    /**
     * Keeps the exact listener added in onStart so onStop can remove that same instance.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_input_text)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCancelInputText, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                editText.setText("")
                hideSoftKeyboard(editText)
                dismiss()
                popupInputTextOnDismissListener()
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApplyInputText, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                val text = editText.text.toString()
                // Input of exactly one space counts as empty, but two spaces pass through to
                // onApplyText; on rejection the dialog stays open and the hint shows the not-empty
                // message.
                if (text.isEmpty() || text==" ") {
                    editText.hint = activity.getString(R.string.message_input_text_notempty)
                    editText.setText("")
                } else {
                    editText.setText("")
                    hideSoftKeyboard(editText)
                    onApplyText(text)
                    dismiss()
                }
            }
        })
    }
    fun show(str:String){
        super.show()
        // Posting waits until the field is attached; showSoftKeyboard adds a further 100 ms delay,
        // so the text is set before focus and the keyboard request run.
        editText.post {
            showSoftKeyboard(editText)
            editText.setText(str)
            editText.setSelection(editText.text.length)
        }
    }
    // Sizes the spacer below the input to the part of the popup covered by the keyboard
    private fun getSizeKeyBroad() {
        // The listener lives on the activity's view tree rather than the dialog's, which is why
        // onStop has to detach it from this same parent view.
        val parent: View = activity.findViewById(R.id.viewParentMainEditor)
        val el = parent.viewTreeObserver
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootPopupInputText.getWindowVisibleDisplayFrame(r)
            // Despite the name, this is the visible frame height. Example: root 2000 px, frame
            // from 0 to 1200 gives 1200, so the spacer gets 800 px; a frame as tall as the root
            // gives 0 and collapses it.
            val heightKeyboard = r.bottom - r.top
            Log.d("getSizeKeyBroad","r.top = "+r.top)
            Log.d("getSizeKeyBroad","r.bottom = "+r.bottom)
            val realHeightKeyboard = rootPopupInputText.height - heightKeyboard
            // Posting moves the resize out of the layout callback that triggered it.
            layoutHeightKeyboard.post {
                if (realHeightKeyboard > 0) {
                    layoutHeightKeyboard.layoutParams.height= realHeightKeyboard
                    layoutHeightKeyboard.invalidate()
                    layoutHeightKeyboard.requestLayout()
                    isShowKeyboard = true
                } else {
                    layoutHeightKeyboard.layoutParams.height= 0
                    layoutHeightKeyboard.invalidate()
                    layoutHeightKeyboard.requestLayout()
                    isShowKeyboard = false
                }
            }
        }
        layoutListener = listener
        el.addOnGlobalLayoutListener(listener)
    }
    override fun onStart() {
        super.onStart()
        // Each start adds one listener, and each stop removes it.
        getSizeKeyBroad()
    }
    override fun onStop() {
        layoutListener?.let {
            activity.findViewById<View>(R.id.viewParentMainEditor).viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        layoutListener = null
        super.onStop()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        popupInputTextOnDismissListener()
    }
    /**
     * Sends the hide request for the field, the focused view if any, the decor view and the
     * content view in turn.
     */
    fun hideSoftKeyboard(editText: EditText) {
        val curFocus = this.currentFocus
        hideKeyboard(editText)
        if (curFocus != null) {
            hideKeyboard(curFocus)
        }
        hideKeyboard(this.window!!.decorView)
        hideKeyboard(this.findViewById<View>(android.R.id.content))
    }
    private fun hideKeyboard(view: View) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
    private fun showSoftKeyboard(editText: EditText) {
        // Focus is requested inside the delayed block, before showSoftInput with SHOW_IMPLICIT is
        // sent to each view.
        editText.postDelayed({
            editText.requestFocus()
            val curFocus = this.currentFocus
            showKeyboard(editText)
            if (curFocus != null) {
                showKeyboard(curFocus)
            }
            showKeyboard(this.window!!.decorView)
            showKeyboard(this.findViewById<View>(android.R.id.content))
        }, 100)
    }
    private fun showKeyboard(view: View) {
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

}
