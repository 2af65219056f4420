/*
 * Routes chroma key callbacks from PopupEditorChromaKey into the data of the currently selected
 * photo, then asks the activity to redraw with the chroma key applied. Each callback walks the
 * same nullable chain from the activity to controllerPhotos and does nothing if any link is null.
 * A null itemPhotoCurrent skips the writes but still triggers the redraw.
 */
package g3.version2.editor

import g3.videoeditor.activity.MainEditorActivity

class ChromaKeyListener(private val mainEditorActivity: MainEditorActivity?) :
    PopupEditorChromaKey.OnIntensityAndShadow {
    override fun onIntensity(intensity: Float) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_threshold = intensity
            mainEditorActivity?.reDrawWithChromaKey(controllerPhotos)
        }
    }

    override fun onShadow(shadow: Float) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_smooth = shadow
            mainEditorActivity?.reDrawWithChromaKey(controllerPhotos)
        }
    }

    override fun onReset() {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_threshold = 0f
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_smooth = 0f
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_color = 0
            mainEditorActivity?.reDrawWithChromaKey(controllerPhotos)
        }
    }
}
