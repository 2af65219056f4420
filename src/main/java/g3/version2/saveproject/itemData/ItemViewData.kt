/*
 * Holds one timeline item's timing, row position and audio settings, and lets owners react when
 * its start or end duration changes through replaceable callbacks.
 */
package g3.version2.saveproject.itemData

import g3.version2.saveproject.ManagerData

open class ItemViewData {

    var indexRowCurrent = 0
    var indexRowPrevious = 0
    var startIndexFrame = 0
    var endIndexFrame = 0
    var durationStart = 0
        set(value) {
            // The field is stored before the callback runs, so a listener reading durationStart
            // sees the new value; Gson fills fields directly, so loading from JSON fires no
            // callback.
            field = value
            onSetDurationStart()
        }
    var durationEnd = 0
        set(value) {
            field = value
            onSetDurationEnd()
        }
    var durationFadeIn = 0
    var durationFadeOut = 0
    /**
     * Defaults to the creation time in milliseconds.
     */
    var keyInHasMap: Long = System.currentTimeMillis()
    //------------------------------- voice ---------------------------------------------------------
    var volume: Float = 1f
    var nameMp3: String = ""
    var linkDownloadMp3: String = ""
    var pathDefault: String = ""
    var positionEffectVoice: Int = 0
    /**
     * Marked transient so Gson leaves callbacks out of saved JSON and clones.
     */
    @Transient
    var onSetPathFileMusic: () -> Unit = {}
    var speedAudio: Float = 1f
    //----------------------------------------------------------------------------------------------
    var pathSaveFile = ""
    @Transient
    var onSetDurationStart: () -> Unit = {}
    @Transient
    var onSetDurationEnd: () -> Unit = {}

    // Deep copy through a JSON round trip; transient callbacks are not copied
    fun clone(): ItemViewData {
        return ManagerData.buildGson().fromJson(ManagerData.buildGson().toJson(this), ItemViewData::class.java)
    }
}
