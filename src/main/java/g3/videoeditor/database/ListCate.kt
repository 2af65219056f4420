/*
 * Holds one category entry that Gson fills from the JSON keys name_vi, name_en and cate, leaving a
 * field null when its key is absent.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListCate {
    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("cate")
    @Expose
    var cate: String? = null
}
