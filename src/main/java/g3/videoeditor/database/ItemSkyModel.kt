/*
 * One sky item from the catalogue JSON; missing keys leave the defaults.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemSkyModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("index")
    @Expose
    var index: Int = 0

    @SerializedName("is_vip")
    @Expose
    var isVip: Boolean = false

    /**
     * No JSON key is named for these two; they hold the item's download state and start false.
     */
    var isDownloaded: Boolean = false
    var isStartDownload: Boolean = false
}
