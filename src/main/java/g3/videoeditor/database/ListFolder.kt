/*
 * Holds one folder entry that Gson parses from JSON: name fields, name_folder and thumb_folder
 * strings, counts, start indexes and type strings.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListFolder {
    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    /**
     * Counts and indexes are Int? rather than Int, so a missing key stays null instead of 0, and
     * callers must check for null before using them in arithmetic.
     */
    @SerializedName("total_file")
    @Expose
    var totalFile: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("total_preview")
    @Expose
    var totalPreview: Int? = null

    @SerializedName("start_index")
    @Expose
    var startIndex: Int? = null

    @SerializedName("type_preview")
    @Expose
    var typePreview: String? = null

    @SerializedName("event_name")
    @Expose
    var eventName: String? = null

    @SerializedName("start_preview_index")
    @Expose
    var startPreviewIndex: Int? = null
}
