/*
 * Gson fills this from JSON: start_url, end_url, root_folder, two center_url strings and a list of
 * ItemSkyModel entries, leaving absent keys null.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SkyModel {
    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("center_url_zip")
    @Expose
    var centerUrlZip: String? = null

    @SerializedName("center_url_cover")
    @Expose
    var centerUrlCover: String? = null

    /**
     * Typed as a read-only List, unlike the ArrayList in StickerModel.
     */
    @SerializedName("list")
    @Expose
    var list: List<ItemSkyModel>? = null
}
