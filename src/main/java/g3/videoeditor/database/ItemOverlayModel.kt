/*
 * One overlay entry: only its folder is read from the JSON.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemOverlayModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null
}
