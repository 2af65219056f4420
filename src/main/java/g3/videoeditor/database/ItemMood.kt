/*
 * Models one mood inside a genre as parsed by Gson, holding its labels, access flags, a track
 * count and the tracks themselves.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemMood {

    @SerializedName("mood_name_vi")
    @Expose
    var moodNameVi: String? = null

    @SerializedName("mood_name_en")
    @Expose
    var moodNameEn: String? = null

    @SerializedName("mood_thumbnail")
    @Expose
    var moodThumbnail: String? = null

    @SerializedName("mood_premium")
    @Expose
    var moodPremium: Boolean? = null

    @SerializedName("mood_watch_video")
    @Expose
    var moodWatchVideo: Boolean? = null

    /**
     * Read from mood_total_track as given; nothing here ties it to the size of listAudio, and it
     * is null when the key is missing.
     */
    @SerializedName("mood_total_track")
    @Expose
    var moodTotalTrack: Int? = null

    @SerializedName("list_audio")
    @Expose
    var listAudio: List<ItemAudio>? = null
}
