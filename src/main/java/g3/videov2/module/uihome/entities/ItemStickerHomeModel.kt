/*
 * Describes a sticker pack read by Gson, with its name, localized name, folder, cover, index, mode
 * and image count, plus local download state.
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ItemStickerHomeModel
(
        @Expose
        @SerializedName("name")
        var name: String? = null,

        @Expose
        @SerializedName("name_vi")
        var nameVi: String? = null,

        @Expose
        @SerializedName("folder")
        var folder: String? = null,

        @Expose
        @SerializedName("cover")
        var cover: String? = null,

        @Expose
        @SerializedName("index")
        var index: Int = 0,

        @Expose
        @SerializedName("mode")
        var mode: String? = null,

        @Expose
        @SerializedName("totalImage")
        var totalImage: Int = 0,

        var percent: Int = 0,

        var isDownloaded: Boolean = false,

        var isStartDownload: Boolean = false,

        var isNotify: Boolean = false,

        var pathFileLocal: String = "",

        var listLocalSticker: ArrayList<String> = ArrayList()
) {

}
