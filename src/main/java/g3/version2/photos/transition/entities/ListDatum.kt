/*
 * Gson-mapped record for one transition entry; each field is a nullable string that stays null
 * when its JSON key is absent.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDatum {
    @SerializedName("key")
    @Expose
    var key: String? = null

    @SerializedName("name_En")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_Vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("type_transition")
    @Expose
    var typeTransition: String? = null

}
