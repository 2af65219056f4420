/*
 * Binds exposure settings from JSON through Gson, including two name labels and a nested list of
 * ItemExposureModel entries.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExposureModel {
    @SerializedName("index_start")
    @Expose
    var indexStart: Int = 0

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    /**
     * Zero when total_image is missing; nothing here ties it to the size of list, which Gson fills
     * separately.
     */
    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0

    @SerializedName("list")
    @Expose
    var list: List<ItemExposureModel>? = null

    /**
     * Written on one line, but bound to the type_photo key in the same way as typePhoto in the
     * other classes.
     */
    @Expose @SerializedName("type_photo") var type_photo: String? = null
}
