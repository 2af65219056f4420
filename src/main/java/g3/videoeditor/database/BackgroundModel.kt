/*
 * Holds background settings read from JSON by Gson, with each property bound to its key through
 * @SerializedName; any key missing from the input leaves its property null.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BackgroundModel {
    @SerializedName("start_link")
    @Expose
    var startLink: String? = null

    @SerializedName("list_folder")
    @Expose
    var listFolder: List<ListFolder>? = null

    @SerializedName("type_photo")
    @Expose
    var typePhoto: String? = null

    @SerializedName("list_cate")
    @Expose
    var listCate: List<ListCate>? = null

    @SerializedName("center_link_thumb")
    @Expose
    var centerLinkThumb: String? = null

    /**
     * Set independently of centerLinkThumb, so either one can be null while the other is present.
     */
    @SerializedName("center_link_zip")
    @Expose
    var centerLinkZip: String? = null
}
