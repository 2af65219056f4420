/*
 * Shows the crop view over the editor for a given bitmap and applies the result to the current
 * photo. setBitmap must be called first: it scales the bitmap, makes the crop view visible, loads
 * the image and installs a listener. Applying a crop replaces the current photo's origin bitmap
 * with the cropped one and its rect, then redraws and hides the view. Closing only hides the view.
 * isBackContinue lets back handling close an open crop view first.
 */
package g3.version2.editor

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View

import g3.module.cropmagic.ui.listener.ICropListenner
import g3.module.cropmagic.ui.view.CropMagicView
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupEditorCrop(private val activity: MainEditorActivity) {

    val tag = "PopupEditorEdit"
    private var bitmap: Bitmap? = null

    fun setBitmap(bitmap: Bitmap): PopupEditorCrop {
        // Stores the result of ControllerPhotos.scaleBitmapItemPhoto, not the argument, and sets
        // up the crop view again on each call.
        this.bitmap = ControllerPhotos.scaleBitmapItemPhoto(bitmap)
        initCrop()
        return this
    }

    private fun initCrop() {
        activity.findViewById<CropMagicView>(R.id.cropMagicView)?.visibility = View.VISIBLE
        bitmap?.let {
            activity.findViewById<CropMagicView>(R.id.cropMagicView)?.setPathImage(
                it,
                activity
            )
        }
        activity.findViewById<CropMagicView>(R.id.cropMagicView)
            ?.setCropListener(object : ICropListenner {
                override fun onApplyCrop(bitmap: Bitmap, rect: Rect) {
                    activity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.changeBitmapOrigin(
                        bitmap,
                        "",
                        true,
                        rect
                    )
                    activity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                    activity.findViewById<CropMagicView>(R.id.cropMagicView)?.visibility =
                        View.GONE
                }

                override fun onClose(rect: Rect) {
                    activity.findViewById<CropMagicView>(R.id.cropMagicView)?.visibility =
                        View.GONE
                }
            })
    }

    /**
     * Returns false after hiding a visible crop view, so the caller should stop there; true means
     * back handling can go on.
     */
    fun isBackContinue(): Boolean {
        if (activity.findViewById<CropMagicView>(R.id.cropMagicView)?.visibility == View.VISIBLE) {
            activity.findViewById<CropMagicView>(R.id.cropMagicView)?.visibility = View.GONE
            return false
        }
        return true
    }

}
