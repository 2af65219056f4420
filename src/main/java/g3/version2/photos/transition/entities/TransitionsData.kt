/*
 * Top-level Gson target for the transitions JSON, tying the ListDefault and ListTrending lists to
 * root_folder and start_url strings; any missing key leaves null.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransitionsData {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null


    @SerializedName("list_default")
    @Expose
    var listDefault: List<ListDefault>? = null

    @SerializedName("listTrending")
    @Expose
    var listTrending: List<ListTrending>? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

}
