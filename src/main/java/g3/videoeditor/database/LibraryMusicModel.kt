/*
 * Holds the top-level music library description from JSON: URL parts, a root folder, genre and
 * mood name lists in two languages, and the library's data in a DataLibraryMusic object.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LibraryMusicModel {

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("list_genre_vi")
    @Expose
    var listGenreVi: List<String>? = null

    @SerializedName("list_genre_en")
    @Expose
    var listGenreEn: List<String>? = null

    @SerializedName("list_mood_vi")
    @Expose
    var listMoodVi: List<String>? = null

    /**
     * Declared as ArrayList, unlike the three lists above, so callers get ArrayList methods
     * without a cast.
     */
    @SerializedName("list_mood_en")
    @Expose
    var listMoodEn: ArrayList<String>? = null

    @SerializedName(value = "data")
    @Expose
    var data: DataLibraryMusic? = null
}
