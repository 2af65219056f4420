/*
 * Immutable snapshot of all eleven adjustment values plus a position; these are the entries in
 * ObjDataAdjust's undo and redo lists.
 */
package g3.videoeditor.adjust

class UndoRedoAdjustModel(
    val mCurrentBrightnessFilter: Int,
    val mCurrentContrastFilter: Int,
    val mCurrentHueFilter: Int,
    val mCurrentSaturationFilter: Int,
    val mCurrentSharpenFilter: Int,
    val mCurrentExposureFilter: Int,
    val mCurrentVignetteFilter: Int,
    val mCurrentFadeFilters: Int,
    val mCurrentShadowFilter: Int,
    val mCurrentHighlightFilter: Int,
    val mCurrentTempFilter: Int,
    val position: Int
) {
}
