/*
 * Maps a JSON block describing a numbered image set onto properties through Gson; keys missing
 * from the input keep the defaults below.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DispersionModel {
    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    /**
     * Defaults to 1, not 0, so input without index_start starts counting at one.
     */
    @SerializedName("index_start")
    @Expose
    var indexStart: Int = 1

    @SerializedName("type_photo")
    @Expose
    var typePhoto: String? = null

    @SerializedName("total")
    @Expose
    var total: Int = 0
}
