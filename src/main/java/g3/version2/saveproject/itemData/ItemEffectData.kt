/*
 * Describes one frame-sequence effect layer: its source paths, frame range, playback speed, blend
 * mode and display flags. Clone makes an independent copy by serializing to JSON and back.
 */
package g3.version2.saveproject.itemData

import android.graphics.Point
import android.graphics.PorterDuff
import g3.version2.saveproject.ManagerData

class ItemEffectData {
    var keyEffect: String = ""
    var title: String = ""
    var uri: String = ""
    var pathFolderEffect: String = ""
    var startIndexFrame: Int = 0
    var endIndexFrame: Int = 0
        set(value) {
            field = value
            // totalFrame is computed only when endIndexFrame is set, so startIndexFrame should be
            // set first; for example, start 10 then end 40 gives 30.
            totalFrame = value - startIndexFrame
        }
    var speed: Int = 1
    var drawMode: PorterDuff.Mode = PorterDuff.Mode.SCREEN
    var isDraw: Boolean = false
    var isCenterCrop: Boolean = true
    var indexFrameDrawCurrent: Int = 0
    var isReloadFromCache: Boolean = false
    @Transient
    var sizeCanvasCurrent: Point = Point(0, 0)


    var keyInHasMap: Long = System.currentTimeMillis()
    var totalFrame: Int = 0
    var jsonObjectDataOfItem: String = ""
    var positionInAdapter: Int = 0
    var isNeedCutBody : Boolean = false
    var isCenterInside : Boolean = false

    // Deep copy through a Gson round trip, with a fresh map key
    fun clone(): ItemEffectData {
        val json = ManagerData.buildGson().toJson(this)
        val itemEffectData = ManagerData.buildGson().fromJson(json, ItemEffectData::class.java)
        // The round trip also copies the source's key, so the copy gets a new time-based key here.
        itemEffectData.keyInHasMap = System.currentTimeMillis()
        return itemEffectData
    }
}
