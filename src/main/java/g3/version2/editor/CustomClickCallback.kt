/*
 * A callable taking a result code, which runs on the UI thread: it refreshes the photo layout,
 * hides the manager and the end-transition layout, then schedules a delayed block. After 100 ms
 * that block replays the saved container width to its listener, reapplies transitions and
 * transforms with the result code, and redraws.
 */
package g3.version2.editor

import android.os.Handler
import android.os.Looper

import g3.version2.CustomTimelineVideo

class CustomClickCallback(private val manager: ManagerEditor) : (Int) -> Unit {
    override fun invoke(resultCode: Int) {
        manager.mainEditorActivity.runOnUiThread {
            manager.mainEditorActivity.customTimelineVideo?.managerPhotos?.refreshLayoutPhoto()
            manager.hide()
            manager.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.hideLayoutTransitionEnd()
            // The delayed steps run on the main looper only after all the immediate ones have
            // finished.
            Handler(Looper.getMainLooper()).postDelayed({
                CustomTimelineVideo.onWidthLayoutContainerListPhotoChange.invoke(
                    CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
                )
                manager.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.reUpdateTransitionAndTransform(
                    resultCode
                )
                manager.mainEditorActivity.refreshDraw()
            }, 100)
        }
    }
}
