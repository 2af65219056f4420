/*
 * Holds the settings of one photo transition: its duration, category and adapter position, type,
 * display names, download and cover links, and the folders its frames and masks come from. Each
 * constructor fills a different subset of these fields, and the rest keep their initial values.
 * Assigning modeDraw through its setter also recomputes paintModeDraw, so the two stay in step,
 * and clone_2 makes a separate copy through a JSON round trip.
 */
package g3.version2.photos.transition

import android.graphics.PorterDuff
import android.util.Log

import g3.version2.saveproject.ManagerData
import g3.videoeditor.util.AppUtil

class ItemDataTransition {
    /**
     * Duration in milliseconds; of the constructors, only the four-argument one changes it from
     * 1000.
     */
    var timeTransitionCurrent = 1000//millisecond
    var indexCate: Int = 0
    var positionTransitionInAdapter: Int = 0
    var typeTransition: TypeTransition? = null

    var nameEn = ""
    var nameVn = ""
    var linkDownload = ""
    var linkCover = ""
    var indexItem: Int? = null

    var pathFolderOfTransition = ""
    var pathFolderZipOfTransition = ""
        set(value) {
            field = value
            Log.d("ItemDataTransition","pathFolderZipOfTransition = "+value)
        }

    /**
     * Computed on each read, so it follows later changes to pathFolderOfTransition; for example
     * "a/b" gives "a/b/Mask".
     */
    val pathFolderMask: String
        get() {
            return "$pathFolderOfTransition/Mask"
        }

    var isMask = false //Transition return list mask image *.png & Photo 2
    var modeDraw = ""
        set(value) {
            // paintModeDraw is set to whatever AppUtil.getModeDraw returns for the new string.
            field = value
            paintModeDraw = AppUtil.getModeDraw(value)
        }//This use for transition : First Photo mask -> Draw Photo 2
    var paintModeDraw: PorterDuff.Mode = PorterDuff.Mode.SRC_OVER
    var keyItem = ""

    constructor()
    constructor(
        timeTransition: Int = 1000,
        indexCate: Int,
        positionTransitionInAdapter: Int,
        typeTransition: TypeTransition
    ) {
        this.timeTransitionCurrent = timeTransition
        this.indexCate = indexCate
        this.positionTransitionInAdapter = positionTransitionInAdapter
        this.typeTransition = typeTransition
    }

    constructor(
        indexCate: Int,
        positionTransitionInAdapter: Int,
        typeTransition: TypeTransition
    ) {
        this.indexCate = indexCate
        this.positionTransitionInAdapter = positionTransitionInAdapter
        this.typeTransition = typeTransition
    }

    constructor(
        indexCate: Int,
        typeItem: TypeTransition,
        nameEn: String,
        nameVn: String,
        linkDownload: String,
        linkCover: String,
        indexItem: Int,
        isMask: Boolean = false,
        keyItem: String
    ) {
        this.typeTransition = typeItem
        this.indexCate = indexCate
        this.nameEn = nameEn
        this.nameVn = nameVn
        this.linkDownload = linkDownload
        this.linkCover = linkCover
        this.indexItem = indexItem
        this.isMask = isMask
        this.keyItem = keyItem
    }

    /**
     * Serializes this object with the Gson from ManagerData.buildGson and parses the JSON back,
     * which yields a new instance; only fields that this Gson writes and reads carry over.
     */
    fun clone_2(): ItemDataTransition {
        return ManagerData.buildGson().fromJson(
            ManagerData.buildGson().toJson(this),
            ItemDataTransition::class.java
        )
    }


}
