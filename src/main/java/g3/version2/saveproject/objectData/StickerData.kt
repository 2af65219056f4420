/*
 * Holds sticker items, plus a separate list of timeline view entries; both lists start empty so
 * nothing is null.
 */
package g3.version2.saveproject.objectData

import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.saveproject.itemData.ItemViewData

import java.util.ArrayList

class StickerData  {
    var listItemStickerData: ArrayList<ItemStickerData> = arrayListOf()
    var listItemViewDataOnTimeLine: ArrayList<ItemViewData> = arrayListOf()

}
