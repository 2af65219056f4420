/*
 * Bridges video export progress to the editor: percentages update the render dialog on the UI
 * thread, while cancel and completion close the dialog and restore the resolution kept for that
 * moment.
 */
package g3.videoeditor.activity

import android.os.Handler
import android.os.Looper
import android.util.Log
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.SaveVideoListener

class SaveVideoListenerImpl(private val activity: MainEditorActivity): SaveVideoListener {

    override fun onCropVideo() {
    }

    override fun onStart() {
    }

    override fun onPercent(f: Float) {
        activity.runOnUiThread {
            Log.d(activity.tag, "onPercent float $f")
            // The float percent is truncated toward zero, so 99.9 shows as 99.
            activity.mDialogRender?.setProgress(f.toInt())
        }
    }

    override fun onUpdate100() {
        activity.runOnUiThread { activity.mDialogRender?.setProgress(100) }
    }

    override fun onCancel() {
        activity.findViewById<CustomViewMain>(R.id.customViewMain).cancelSaveVideo = false
        activity.dismissDialogRender()
        activity.setResolution(activity.resolutionWhenDoneOrCancel, {})
    }

    override fun onFail() {
    }

    override fun onDone(path: String?) {
        // A null path ends handling here, so the dialog stays open and the resolution is not
        // restored.
        val pathVideo = path ?: return

        val handler = Handler(Looper.getMainLooper())
        // After one second on the main looper, the resolution is restored first, and the done
        // handling and dialog dismissal run only in its callback.
        handler.postDelayed({
            activity.runOnUiThread {
                activity.setResolution(activity.resolutionWhenDoneOrCancel, {
                    activity.saveVideoDone(pathVideo)
                    activity.dismissDialogRender()
                })
            }
        }, 1000)
    }

    override fun onSendMessage(message: String?) {
    }
}
