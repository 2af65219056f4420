/*
 * Gson-mapped record for one trending transition, carrying the same key, name and type fields as
 * ListDatum plus a name_folder string, all nullable.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListTrending {
    @SerializedName("type_transition")
    @Expose
    var typeTransition: String? = null

    @SerializedName("key")
    @Expose
    var key: String? = null

    @SerializedName("name_En")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_Vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

}
