/*
 * Describes one preset set that Gson parses from JSON, using the same keys as OverlayModel except
 * that it has no list array.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PresetModel {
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

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * This is a non-null Int with the initializer 0, so if total_image or index_start is absent
     * from the JSON, the field reads 0.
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
