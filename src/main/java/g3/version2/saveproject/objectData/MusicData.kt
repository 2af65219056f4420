package g3.version2.saveproject.objectData

import g3.version2.saveproject.itemData.ItemViewData

import java.util.ArrayList

/**
 * The music items of the timeline; empty for a new project.
 */
class MusicData {
    var listItemMusicData: ArrayList<ItemViewData> = arrayListOf()

}
