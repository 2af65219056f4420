/*
 * Relays mask popup changes onto the current photo's data and triggers the matching redraw on the
 * activity. Blur, border, edge, star and invert each store their value and call the parameter
 * redraw. Changing the mask type uses a separate type redraw and runs only when the type actually
 * differs. Back delegates to the activity's mask back handler. Every path needs the activity, the
 * timeline, the photo manager and controllerPhotos to be non-null, and is skipped otherwise.
 */
package g3.version2.editor

import g3.version2.editor.customview.mask.MaskView
import g3.videoeditor.activity.MainEditorActivity

class MaskViewListener(private val mainEditorActivity: MainEditorActivity?) :
    PopupMaskView.OnChangeValueOfMaskView {
    override fun onBlur(blur: Int) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_variability_blur = blur
            mainEditorActivity?.reDrawMaskViewWhenChangeParameter(controllerPhotos)
        }
    }

    override fun onBorder(border: Int) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_variability_border = border
            mainEditorActivity?.reDrawMaskViewWhenChangeParameter(controllerPhotos)
        }
    }

    override fun onEdge(edge: Int) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_variability_edge = edge
            mainEditorActivity?.reDrawMaskViewWhenChangeParameter(controllerPhotos)
        }
    }

    override fun onStar(star: Int) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_variability_star = star
            mainEditorActivity?.reDrawMaskViewWhenChangeParameter(controllerPhotos)
        }
    }

    override fun onInvert(invert: MaskView.TypeInvert) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_invert = invert
            mainEditorActivity?.reDrawMaskViewWhenChangeParameter(controllerPhotos)
        }
    }

    override fun onChangeTypeDraw(position: Int, type: MaskView.TypeMask) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            if (controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_type_draw != type) {
                controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_type_draw = type
                controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_position_draw = position
                mainEditorActivity?.reDrawMaskViewWhenChangeType(controllerPhotos)
            }
        }
    }

    /**
     * Passes the controller to the activity without touching any photo data.
     */
    override fun onBack() {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            mainEditorActivity?.onBackMaskView(
                controllerPhotos
            )
        }
    }
}
