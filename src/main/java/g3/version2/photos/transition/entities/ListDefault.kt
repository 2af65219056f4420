/*
 * Gson-mapped group of transitions, holding descriptive strings, a file count and a folder name,
 * plus nested ListDatum entries that Gson fills from the listData array.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDefault {
    @SerializedName("icon")
    @Expose
    var icon: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("type_transition")
    @Expose
    var typeTransition: String? = null

    @SerializedName("totalFile")
    @Expose
    var totalFile: Int? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    /**
     * Null rather than empty when the JSON omits listData, so callers must null-check before
     * iterating.
     */
    @SerializedName("listData")
    @Expose
    var listData: List<ListDatum>? = null

}
