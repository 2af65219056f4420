/*
 * Builds the fixed catalogue of basic video effects that the editor offers. Each entry pairs an
 * effect object, built with the shared editor activity and effects controller, with the string
 * resource id of its display label. The whole list is filled once in the initializer, so the order
 * of the add calls is the order in which entries appear to anything that walks listObject by
 * index. Every effect instance is created eagerly when the manager is constructed, so any work
 * done in those effect constructors happens up front.
 */
package g3.version2.effects.define.videoeffects.basic

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

/**
 * Both constructor arguments are stored and passed unchanged to every effect this class creates,
 * so all effects share the same activity and controller.
 */
class ManagerItemBasicEffect(val mainEditorActivity: MainEditorActivity, val controllerEffects: ControllerEffects) {
    /**
     * Public and mutable. It holds effect-and-label pairs, where the Int is an R.string id, not an
     * index. Reassigning or editing it from outside changes what later readers see, because
     * nothing rebuilds it after init.
     */
    var listObject = ArrayList<Pair<BaseItemEffect, Int>>()

    init {
        listObject.clear()
        // This entry is index 0. An effect's position is fixed by where its add call sits, so
        // inserting or moving a line shifts the index of every entry after it.
        listObject.add(Pair(ItemCinemaEffect(mainEditorActivity, controllerEffects), R.string.basic_cinema))
        listObject.add(Pair(ItemHorizontalOpenEffect(mainEditorActivity, controllerEffects), R.string.basic_horizontal_open))
        listObject.add(Pair(ItemMovieEffect(mainEditorActivity, controllerEffects), R.string.basic_movie))
        listObject.add(Pair(ItemToColorEffect(mainEditorActivity, controllerEffects), R.string.basic_to_color))
        listObject.add(Pair(ItemVerticalOpenEffect(mainEditorActivity, controllerEffects), R.string.basic_vertical_open))
        listObject.add(Pair(ItemWhiteOutEffect(mainEditorActivity, controllerEffects), R.string.basic_white_out))
        listObject.add(Pair(ItemZoomInEffect(mainEditorActivity, controllerEffects), R.string.basic_zoom_in))


        listObject.add(Pair(ItemArrowMagnifierEffect(mainEditorActivity, controllerEffects), R.string.basic_arrow_magnifier))
        listObject.add(Pair(ItemMiniZoomEffect(mainEditorActivity, controllerEffects), R.string.basic_mini_zoom))
        listObject.add(Pair(ItemZoomLensEffect(mainEditorActivity, controllerEffects), R.string.basic_zoom_lens))
        listObject.add(Pair(ItemZoomSlowEffect(mainEditorActivity, controllerEffects), R.string.basic_zoom_slow))

        listObject.add(Pair(ItemScreenshotMagnifierEffect(mainEditorActivity, controllerEffects), R.string.basic_screen_shot))
        listObject.add(Pair(ItemMagnifierEffect(mainEditorActivity, controllerEffects), R.string.basic_magnifier))
        listObject.add(Pair(ItemDashMagnifierEffect(mainEditorActivity, controllerEffects), R.string.basic_dash_magnifier))
        listObject.add(Pair(ItemHeartMagnifierEffect(mainEditorActivity, controllerEffects), R.string.basic_heart_magnifier))
        listObject.add(Pair(ItemMirrorEffect(mainEditorActivity, controllerEffects), R.string.basic_mirror))
        listObject.add(Pair(ItemShakeEffect(mainEditorActivity, controllerEffects), R.string.basic_shake))
        listObject.add(Pair(ItemFadeInEffect(mainEditorActivity, controllerEffects), R.string.basic_fade_in))
        listObject.add(Pair(ItemFadeOutEffect(mainEditorActivity, controllerEffects), R.string.basic_fade_out))

        listObject.add(Pair(ItemHazyEffect(mainEditorActivity, controllerEffects), R.string.basic_hazy))
        listObject.add(Pair(ItemBlurryFocusEffect(mainEditorActivity, controllerEffects), R.string.basic_blurry_focus))
        listObject.add(Pair(ItemBlurCloseEffect(mainEditorActivity, controllerEffects), R.string.basic_blur_close))
        listObject.add(Pair(ItemPortraitOpenEffect(mainEditorActivity, controllerEffects), R.string.basic_portrait_open))
        listObject.add(Pair(ItemLandscapeCloseEffect(mainEditorActivity, controllerEffects), R.string.basic_landscape_close))
        listObject.add(Pair(ItemRectangleEffect(mainEditorActivity, controllerEffects), R.string.basic_rectangle))

        listObject.add(Pair(ItemFisheyeEffect(mainEditorActivity, controllerEffects), R.string.basic_fish_eyes))
        listObject.add(Pair(ItemToBandW(mainEditorActivity, controllerEffects), R.string.basic_to_band_W))
        listObject.add(Pair(ItemBlinkEffect(mainEditorActivity, controllerEffects), R.string.basic_blink))
        listObject.add(Pair(ItemPulseBarsEffect(mainEditorActivity, controllerEffects), R.string.basic_pulse))
        listObject.add(Pair(ItemGridEffect(mainEditorActivity, controllerEffects), R.string.basic_grid))
        listObject.add(Pair(ItemCameraFocusEffect(mainEditorActivity, controllerEffects), R.string.basic_camera_focus))

        listObject.add(Pair(ItemHorizontalCloseEffect(mainEditorActivity, controllerEffects), R.string.basic_horizontal_close))
        listObject.add(Pair(ItemVerticalCloseEffect(mainEditorActivity, controllerEffects), R.string.basic_vertical_close))
        listObject.add(Pair(ItemTheEndEffect(mainEditorActivity, controllerEffects), R.string.basic_the_end))
        listObject.add(Pair(ItemVignetteEffect(mainEditorActivity, controllerEffects), R.string.basic_vignette))
        listObject.add(Pair(ItemSoftEffect(mainEditorActivity, controllerEffects), R.string.basic_soft))
        listObject.add(Pair(ItemSlantedBlurEffect(mainEditorActivity, controllerEffects), R.string.basic_slanted_blur))

        // This is the final entry. The groups add seven, four, eight, six, six, six and one pairs,
        // so the list holds 38 pairs, this one sits at index 37 and listObject.size is 38.
        listObject.add(Pair(ItemLowExposureEffect(mainEditorActivity, controllerEffects), R.string.basic_low_exposure))

    }
}
