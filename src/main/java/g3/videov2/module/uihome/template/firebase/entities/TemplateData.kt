package g3.videov2.module.uihome.template.firebase.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gives the top-level shape of the data that Gson reads: a start link, the folder list and
 * trending searches. clone() is the shallow Object copy, so the copy shares its lists with the
 * source. clone(templateData) returns its argument itself rather than a copy.
 */
class TemplateData : Cloneable {
    @SerializedName("startLink")
    @Expose
    var startLink: String? = null

    @SerializedName("database")
    @Expose
    var database: List<Database>? = null

    @SerializedName("searchTrending")
    @Expose
    var searchTrending: List<SearchTrending>? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun clone(templateData: TemplateData): TemplateData {
        return templateData
    }
}
