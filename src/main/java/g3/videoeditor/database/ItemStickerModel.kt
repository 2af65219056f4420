/*
 * One sticker pack from the catalogue JSON; Gson leaves missing strings null and missing numbers
 * and flags at their defaults.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemStickerModel {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    /**
     * "Image" for still pictures; any other value names a draw mode.
     */
    @SerializedName("mode")
    @Expose
    var mode: String? = null

    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0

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
