/*
 * Describes one overlay set that Gson reads from JSON: name fields, start_url and end_url strings,
 * a root folder, the ItemOverlayModel list, and an image count with its starting index.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OverlayModel {
    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list")
    @Expose
    var list: List<ItemOverlayModel>? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * totalImage and indexStart are non-null Int with the initializer 0, so a missing key yields 0
     * rather than null.
     */
    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0

    @SerializedName("type_photo")
    @Expose
    var type_photo: String? = null

    @SerializedName("index_start")
    @Expose
    var indexStart: Int = 0
}
