package g3.videov2.module.uihome.template.firebase.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A trending search word of the template catalogue.
 */
class SearchTrending {
    @SerializedName("name")
    @Expose
    var name: String? = null
}
