/*
 * Sticker catalogue that Gson fills from JSON: URL parts, a root folder and a list of
 * ItemStickerHomeModel items.
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StickerHomeModel (
    @field:SerializedName("start_url")
    @field:Expose
    var startUrl: String? = null,
    @field:SerializedName("end_url")
    @field:Expose
    var endUrl: String? = null,
    @field:SerializedName("root_folder")
    @field:Expose
    var rootFolder: String? = null,
    @field:SerializedName("center_url_cover")
    @field:Expose
    var centerUrlCover: String? = null,
    @field:SerializedName("center_url_zip")
    @field:Expose
    var centerUrlZip: String? = null,
    @field:SerializedName("list")
    @field:Expose
    var list: ArrayList<ItemStickerHomeModel>? = null
)
