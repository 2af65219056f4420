/*
 * Gson maps a JSON object's start_url, root_folder and list keys here, turning each list element
 * into an ItemMusicModel; absent keys stay null.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class MusicModel {
    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list")
    @Expose
    var list: ArrayList<ItemMusicModel>? = null
}
