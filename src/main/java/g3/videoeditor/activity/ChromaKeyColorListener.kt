/*
 * Stores a color picked in the chroma key view on the current photo, then has the editor redraw.
 */
package g3.videoeditor.activity

import g3.version2.editor.customview.ChromaKeyView
import g3.version2.photos.ControllerPhotos

class ChromaKeyColorListener(
    private val controllerPhotos: ControllerPhotos,
    private val activity: MainEditorActivity
) : ChromaKeyView.OnChooseColor {

    override fun pickColor(color: Int) {
        // Find the current item photo data
        val itemPhotoData = controllerPhotos.itemPhotoCurrent?.itemPhotoData
        // With no current photo the color is dropped, yet the redraw below still runs.
        itemPhotoData?.chroma_key_color = color

        activity.reDrawWithChromaKey(controllerPhotos)
    }

}
