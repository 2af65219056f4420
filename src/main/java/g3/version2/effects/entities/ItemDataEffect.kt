/*
 * Gson model of one catalog entry, read from snake_case and camelCase keys. The two names default
 * to empty strings, while the other JSON fields stay null when absent.
 */
package g3.version2.effects.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemDataEffect {

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("totalImage")
    @Expose
    var totalImage: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String = ""

    @SerializedName("name_vi")
    @Expose
    var nameVi: String = ""

    var listNameClass: ArrayList<String>? = null

    var listPositionDownload = ArrayList<Int>()

}
