package g3.version2.saveproject.objectData

import g3.version2.saveproject.itemData.ItemPhotoData

import java.util.ArrayList

/**
 * The clips of the timeline, in order; empty for a new project.
 */
class EditorData {
    var listItemPhotoData: ArrayList<ItemPhotoData> = arrayListOf()

}
