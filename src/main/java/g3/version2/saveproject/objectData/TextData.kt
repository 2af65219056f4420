/*
 * Holds text items as sticker data, plus a separate list of timeline view entries; both lists
 * start empty.
 */
package g3.version2.saveproject.objectData

import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.saveproject.itemData.ItemViewData

import java.util.ArrayList

class TextData  {
    var listItemStickerData: ArrayList<ItemStickerData> = arrayListOf()
    var listItemViewDataOnTimeLine: ArrayList<ItemViewData> = arrayListOf()

}
