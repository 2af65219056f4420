/*
 * Rating prompt dialog plus a Hawk-backed rule for when to offer it. isShowPopupRate advances a
 * stored counter on each call and answers true only on the calls where it lands on 1. This holds
 * only until the rate button stores a flag. Cancel closes the dialog without setting the flag, so
 * the prompt can come back.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.orhanobut.hawk.Hawk

import g3.videoeditor.R

import kotlinx.android.synthetic.main.popup_rate.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupRate(private val activity: Activity, private val onApply: () -> Unit) :
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {
    companion object {
        private const val KEY_COUNT_TO_OPEN_POPUP_RATE = "KEY_COUNT_TO_OPEN_POPUP_RATE"
        private const val KEY_SHOW_POPUP_RATE = "KEY_SHOW_POPUP_RATE"
        /**
         * Each call changes stored state, so calling it twice per decision skips turns. The
         * counter cycles 1, 2, 3, 0: stored 0 becomes 1 and returns true, then 2, 3, and 4 wraps
         * to 0, so true comes on the first call and every fourth after. The counter keeps cycling
         * even after the flag is set.
         */
        fun isShowPopupRate(): Boolean {
            val countToOpenPopupRate = Hawk.get(KEY_COUNT_TO_OPEN_POPUP_RATE, 0)+1
            Hawk.put(KEY_COUNT_TO_OPEN_POPUP_RATE, if(countToOpenPopupRate>3) 0 else countToOpenPopupRate)
            // Only the key's presence is checked, not its stored value.
            if (Hawk.contains(KEY_SHOW_POPUP_RATE)) {
                return false
            } else if (Hawk.get(KEY_COUNT_TO_OPEN_POPUP_RATE, 0)==1) {
                return true
            } else {
                return false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_rate)
        layoutRootPopupRate.setOnClickListener { }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnRatePopupRate, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCancelPopupRate, this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnCancelPopupRate -> {
                dismiss()
            }
            R.id.btnRatePopupRate -> {
                // The flag is stored before onApply runs, so later isShowPopupRate calls return
                // false.
                Hawk.put(KEY_SHOW_POPUP_RATE,true)
                onApply()
                dismiss()
            }
        }
    }
}
