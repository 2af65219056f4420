/*
 * Holds effect items, plus a separate list of timeline view entries; both lists start empty so
 * nothing is null.
 */
package g3.version2.saveproject.objectData

import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.saveproject.itemData.ItemViewData

import java.util.ArrayList

class VideoEffectData  {
    var listItemEffectData: ArrayList<ItemEffectData> = arrayListOf()
    var listItemViewDataOnTimeLine: ArrayList<ItemViewData> = arrayListOf()
}
