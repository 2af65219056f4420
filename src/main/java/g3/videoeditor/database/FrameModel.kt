/*
 * Holds frame settings parsed by Gson: a base URL, a root folder and two ArrayList collections.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class FrameModel {

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    /**
     * Bound to the JSON key list, so the property can be renamed without changing the input format
     * as long as the annotation stays.
     */
    @SerializedName("list")
    @Expose
    var listItemFrame: ArrayList<ItemFrameModel>? = null

    @SerializedName("list_default")
    @Expose
    var listDefault: ArrayList<String>? = null
}
