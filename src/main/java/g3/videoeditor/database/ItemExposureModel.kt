/*
 * One exposure pack read from the catalogue JSON by Gson; strings stay null when their keys are
 * missing.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemExposureModel {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    /**
     * Stays 0 when total_image is absent, since Gson only sets fields present in the JSON.
     */
    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0
}
