package g3.videoeditor.adjust

import g3.version2.saveproject.ManagerData

/**
 * Holds the current value of each adjustment slider along with undo and redo stacks of snapshots.
 */
class ObjDataAdjust {
    var mCurrentBrightnessFilter = 50
    var mCurrentContrastFilter = 50
    var mCurrentHueFilter = 0
    var mCurrentSaturationFilter = 50
    var mCurrentSharpenFilter = 50
    var mCurrentExposureFilter = 50
    var mCurrentVignetteFilter = 100
    var mCurrentFadeFilters = 0
    var mCurrentShadowFilter = 0
    var mCurrentHighlightFilter = 100
    var mCurrentTempFilter = 50


    var mListUndoAdjust = arrayListOf<UndoRedoAdjustModel>()
    var mListRedoAdjust = arrayListOf<UndoRedoAdjustModel>()

    fun clone(): ObjDataAdjust {
        // Converting to JSON and back gives a copy whose undo and redo lists are separate from
        // this object's lists.
        val s = ManagerData.buildGson().toJson(this)
        return ManagerData.buildGson().fromJson(s, ObjDataAdjust::class.java)
    }
}
