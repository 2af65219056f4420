/*
 * Models one music genre from JSON, with two name labels, premium and watch-video flags, and a
 * nested list of ItemMood entries that in turn hold ItemAudio tracks.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemGenre {
    @SerializedName("genre_name_vi")
    @Expose
    var genreNameVi: String? = null

    @SerializedName("genre_name_en")
    @Expose
    var genreNameEn: String? = null

    @SerializedName("genre_thumbnail")
    @Expose
    var genreThumbnail: String? = null

    @SerializedName("genre_premium")
    @Expose
    var genrePremium: Boolean? = null

    @SerializedName("genre_watch_video")
    @Expose
    var genreWatchVideo: Boolean? = null

    /**
     * Null, not empty, when list_mood is absent.
     */
    @SerializedName("list_mood")
    @Expose
    var listMood: List<ItemMood>? = null
}
