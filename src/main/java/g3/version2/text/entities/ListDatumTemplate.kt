/*
 * Gson model for one entry of TextStyle.listData; every field is nullable and stays null when its
 * JSON key, such as name_json or name_Folder, is absent.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDatumTemplate {
    @SerializedName("total")
    @Expose
    var total: Int? = null

    @SerializedName("icon")
    @Expose
    var icon: String? = null

    @SerializedName("name_Folder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("name_json")
    @Expose
    var nameJson: String? = null

    @SerializedName("name_En")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_Vi")
    @Expose
    var nameVi: String? = null
}
