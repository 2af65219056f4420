/*
 * Builds the fixed catalogue of comic effects offered to the user. Each of the six entries pairs
 * an effect instance, created with the shared activity and controller, with the string resource
 * used as its label. The entries are added once, when the manager is constructed.
 */
package g3.version2.effects.define.videoeffects.comic

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import java.util.ArrayList

import kotlin.Pair

class ManagerItemComicEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    /**
     * Entries keep the order they are added in, which fixes the order of the catalogue.
     */
    var listObject: ArrayList<Pair<BaseItemEffect, Int>> = ArrayList()


    init {
        // The list is emptied before the entries are added, so it holds exactly these six.
        listObject.clear()
      listObject.add(Pair(ItemPixelArtEffect(this.mainEditorActivity, this.controllerEffects), R.string.comic_pixel_art))
        listObject.add(Pair(ItemBAWComic1Effect(this.mainEditorActivity, this.controllerEffects), R.string.comic_baw_comic_1))
        listObject.add(Pair(ItemBAWComic2Effect(this.mainEditorActivity, this.controllerEffects), R.string.comic_baw_comic_2))
        listObject.add(Pair(ItemBAWSketchEffect(this.mainEditorActivity, this.controllerEffects), R.string.comic_baw_sketch))
        listObject.add(Pair(ItemRetroCartoonEffect(this.mainEditorActivity, this.controllerEffects), R.string.comic_retro_cartoon))
        listObject.add(Pair(ItemNeonEffect(this.mainEditorActivity, this.controllerEffects), R.string.comic_neon))

    }
}
