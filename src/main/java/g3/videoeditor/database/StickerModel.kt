/*
 * Uses the same JSON keys as SkyModel and is read by Gson the same way, but its list holds
 * ItemStickerModel entries.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class StickerModel {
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
     * Declared as a mutable ArrayList, so Gson builds an ArrayList here and callers may add or
     * remove entries in place.
     */
    @SerializedName("list")
    @Expose
    var list: ArrayList<ItemStickerModel>? = null
}
