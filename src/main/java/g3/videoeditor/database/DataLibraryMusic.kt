/*
 * Gson fills listGenre from list_genre; it stays null if missing.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataLibraryMusic {
    @SerializedName("list_genre")
    @Expose
    var listGenre: List<ItemGenre>? = null
}
