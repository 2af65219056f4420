/*
 * Describes one library preset as parsed by Gson, with paired _vi and _en names and descriptions,
 * a folder, a color, type and mode strings, an event name, and counters for files and previews.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemPresetLibraryModel {

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("description_vi")
    @Expose
    var descriptionVi: String? = null

    @SerializedName("description_en")
    @Expose
    var descriptionEn: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("mode")
    @Expose
    var mode: String? = null

    @SerializedName("event_name")
    @Expose
    var eventName: String? = null

    /**
     * Every numeric field here defaults to 0 when its key is absent, so a missing key and an
     * explicit 0 read the same.
     */
    @SerializedName("default_alpha")
    @Expose
    var defaultAlpha: Int = 0

    @SerializedName("total_file")
    @Expose
    var totalFile: Int = 0

    @SerializedName("total_preview")
    @Expose
    var totalPreview: Int = 0

    @SerializedName("start_preview_index")
    @Expose
    var startPreviewIndex: Int = 0

    /**
     * Kept apart from startPreviewIndex, so file numbering and preview numbering can start at
     * different values.
     */
    @SerializedName("start_index")
    @Expose
    var startIndex: Int = 0

    @SerializedName("type_preview")
    @Expose
    var typePreview: String? = null
}
