/*
 * Holds a preset library description that Gson parses from JSON: link strings, folder names, a
 * photo type and the list_folder array of ItemPresetLibraryModel entries.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PresetLibraryModel {
    @SerializedName("start_link")
    @Expose
    var startLink: String? = null

    @SerializedName("end_link")
    @Expose
    var endLink: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list_folder")
    @Expose
    var listItemPresetLibraryModel: List<ItemPresetLibraryModel>? = null

    @SerializedName("start_link_preview")
    @Expose
    var startLinkPreview: String? = null

    @SerializedName("center_link_zip")
    @Expose
    var centerLinkZip: String? = null

    @SerializedName("zip_folder")
    @Expose
    var zipFolder: String? = null

    @SerializedName("center_link_thumb")
    @Expose
    var centerLinkThumb: String? = null

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    @SerializedName("type_photo")
    @Expose
    var typePhoto: String? = null
}
