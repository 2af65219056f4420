/*
 * One frame pack from the catalogue JSON, read by Gson; missing strings and the per-frame count
 * list stay null.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemFrameModel {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    /**
     * Stays 0 when absent; nothing here checks it against the size of listTotalNumberOfItem.
     */
    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0

    /**
     * The number of images of each frame, by the frame's 0-based position.
     */
    @SerializedName("list_total_number_of_item")
    @Expose
    var listTotalNumberOfItem: List<Int>? = null
}
