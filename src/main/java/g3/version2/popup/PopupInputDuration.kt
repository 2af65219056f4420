/*
 * A full-screen dialog that asks for a whole number of seconds from 1 to 99 and passes it to
 * onApplyText. Calling show(text) opens the dialog, fills in the field and raises the soft
 * keyboard. A global layout listener on the activity's editor view keeps a spacer view as tall as
 * the area the keyboard hides. Cancel clears the field and closes the dialog. Apply checks the
 * text and closes only when the number is in range.
 */
package g3.version2.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T
import mylibsutil.util.UtilDialog

class PopupInputDuration(private val activity: Activity, private val onApplyText: (value: Int) -> Unit) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    var editText: EditText? = null
    /**
     * Only the layout listener in getSizeKeyBroad writes this: true while the visible frame is
     * shorter than the root view. Nothing in this class reads it.
     */
    var isShowKeyboard: Boolean = false
    var layoutHeightKeyboard: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_input_duration)
        findViewById<FrameLayout>(R.id.rootPopupInputDuration).layoutParams.width =
            AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupInputDuration).layoutParams.height =
            AppUtil.getHeightScreen(activity)

        editText = findViewById<EditText>(videotogif.gifconverter.R.id.editText)

        layoutHeightKeyboard = findViewById<LinearLayout>(videotogif.gifconverter.R.id.layoutHeightKeyboard)

        // This must run after layoutHeightKeyboard is found, because the listener resizes that
        // view. The listener is attached to the host activity's view tree, not to the dialog's.
        getSizeKeyBroad()

        val btnCancelText = findViewById<LinearLayout>(R.id.btnCancelInput)

        val btnApplyText = findViewById<LinearLayout>(R.id.btnApplyInput)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            btnCancelText,
            object : OnCustomClickListener {
                override fun OnCustomClick(viewClick: View, event: MotionEvent) {
                    // The field is cleared so that the next show starts from the text it is given,
                    // not from the cancelled input.
                    editText?.setText("")
                    hideSoftKeyboard(editText!!)
                    dismiss()
                }
            }
        )

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            btnApplyText, object : OnCustomClickListener {
                override fun OnCustomClick(viewClick: View, event: MotionEvent) {
                    val text = editText!!.text.toString()
                    // An empty field keeps the dialog open and only swaps in a hint that states
                    // the allowed range.
                    if (text.isEmpty()) {
                        editText?.hint =
                            activity.resources.getString(R.string.input_number_from_1_to_99_second)
                    } else {
                        try {
                            // Text that is not a number or overflows Int, such as "12a" or
                            // "99999999999", makes toInt throw. The catch below logs it, and the
                            // dialog stays open with no message.
                            val duration = text.toInt()
                            // For example, "45" passes, is sent to onApplyText and closes the
                            // dialog, while "0" or "120" go to the else branch.
                            if (duration in 1..99) {
                                hideSoftKeyboard(editText!!)
                                onApplyText.invoke(duration)
                                dismiss()
                            } else {
                                val message =
                                    activity.resources.getString(R.string.message_duration_not_match)
                                T.show(String.format(message, 99))

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        )

    }

    fun show(text: String) {
        // Calling super.show first makes onCreate run on the first show, so editText is set before
        // the posted block reads it.
        super.show()
        // The post waits until the field is attached. The text and cursor are set at once in this
        // block, while showSoftKeyboard adds its own 100 ms delay.
        editText?.post(Runnable {
            showSoftKeyboard(editText!!)
            editText?.setText(text)
            editText?.setSelection(editText!!.text.length)
        })
    }

    // Resizes the spacer view to the height currently covered by the soft keyboard
    private fun getSizeKeyBroad() {
        val contentView = activity.findViewById<RelativeLayout>(R.id.viewParentMainEditor)
        val vto = contentView.viewTreeObserver
        vto.addOnGlobalLayoutListener {
            val r = Rect()
            val view: View = findViewById<FrameLayout>(R.id.rootPopupInputDuration)
            view.getWindowVisibleDisplayFrame(r)
            // Despite its name, this is the height of the visible window area. For example, with a
            // 2000 px root and a 1200 px visible frame, difference is 800 and the spacer grows to
            // 800. With the keyboard closed both are 2000 and the spacer drops to 0.
            val keyboardHeight = r.bottom - r.top
            val difference: Int = view.height - keyboardHeight
            layoutHeightKeyboard?.let {
                it.post(java.lang.Runnable {
                    if (difference > 0) {
                        it.layoutParams.height = difference
                        it.invalidate()
                        it.requestLayout()
                        isShowKeyboard = true
                    } else {
                        it.layoutParams.height = 0
                        it.invalidate()
                        it.requestLayout()
                        isShowKeyboard = false
                    }
                })
            }
        }
    }


    public fun hideSoftKeyboard(editText: EditText) {
        // The focused view is read before anything is hidden. Each hideKeyboard call passes that
        // view's window token to the input method manager, so whichever window owns the input gets
        // covered.
        val v = currentFocus
        hideKeyboard(editText)
        // Hide from found view
        if (v != null) hideKeyboard(v)
        // Hide from dialog window
        hideKeyboard(window!!.decorView)
        // Hide from content view
        hideKeyboard(findViewById(android.R.id.content))
    }

    private fun hideKeyboard(v: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    // Show soft keyboard
    private fun showSoftKeyboard(editText: EditText) {
        // The delay gives the dialog window time to gain focus before requestFocus and the
        // SHOW_IMPLICIT requests run.
        editText.postDelayed(Runnable {
            editText.requestFocus()
            val v = currentFocus
            showKeyboard(editText)
            // Show from found view
            if (v != null) showKeyboard(v)
            // Show from dialog window
            showKeyboard(window!!.decorView)
            // Show from content view
            showKeyboard(findViewById(android.R.id.content))
        }, 100)
    }

    private fun showKeyboard(v: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }


}
