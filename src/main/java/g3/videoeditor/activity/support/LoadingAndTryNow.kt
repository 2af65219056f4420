/*
 * Switches a screen between loading, loaded and failed states by toggling a progress layout, a
 * retry button and an optional library button. The constructor finds the progress and retry views
 * inside the given view and wires the retry button. startLoad, loadDone and loadFail post their
 * visibility changes to the view's message queue, so the changes run on the UI thread.
 */
package g3.videoeditor.activity.support

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T
import mylibsutil.util.UtilLib

class LoadingAndTryNow(
    private val mainEditorActivity: MainEditorActivity,
    private val view: View,
    private val btnLibrary: View?,
    requireReload: () -> Unit
) {
    var btnTryNow: LinearLayout? = null
    var layoutProgressLoading: LinearLayout? = null
    init {
        btnTryNow = view.findViewById<LinearLayout>(R.id.btnTryNow)
        layoutProgressLoading = view.findViewById<LinearLayout>(videotogif.gifconverter.R.id.layoutProgressLoading)
        // btnTryNow must exist in the view, or the !! throws here during construction; a tap
        // reloads only when a network connection is present, otherwise it shows a message.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTryNow!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (!UtilLib.getInstance().haveNetworkConnection(mainEditorActivity)) {
                    T.show(R.string.message_network_not_available)
                } else {
                    requireReload()
                }
            }
        })
    }
    fun startLoad() {
        view.post(Runnable {
            layoutProgressLoading!!.visibility = View.VISIBLE
            btnTryNow!!.visibility = View.GONE
        })
    }

    fun loadDone() {
        view.post(Runnable {
            layoutProgressLoading!!.visibility = View.GONE
            btnTryNow!!.visibility = View.GONE
            // btnLibrary is optional; when it is null only the progress layout and retry button
            // change.
            btnLibrary?.visibility = View.VISIBLE
        })
    }

    fun loadFail() {
        view.post(Runnable {
            layoutProgressLoading!!.visibility = View.GONE
            btnTryNow!!.visibility = View.VISIBLE
            btnLibrary?.visibility = View.GONE
        })
    }
}
