/*
 * Describes one audio track: the annotated properties come from JSON through Gson, while the
 * unannotated ones below hold download, favourite and display state.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemAudio {

    enum class TypeAudio {
        TYPE_ADS, NONE
    }

    @SerializedName("key_id")
    @Expose
    var keyId: String? = null

    @SerializedName("audio_name")
    @Expose
    var audioName: String? = null

    @SerializedName("audio_url")
    @Expose
    var audioUrl: String? = null

    /**
     * Nullable, so a track whose JSON omits music_premium reads null rather than false.
     */
    @SerializedName("music_premium")
    @Expose
    var musicPremium: Boolean? = null

    @SerializedName("music_watch_video")
    @Expose
    var musicWatchVideo: Boolean? = null

    @SerializedName("music_genre")
    @Expose
    var musicGenre: String? = null

    @SerializedName("music_mood")
    @Expose
    var musicMood: String? = null

    @SerializedName("duration")
    @Expose
    var duration: Int? = null

    var pathFileLocal:String = ""
    var idResIcon: Int = 0
    var isDownloaded: Boolean = false
    /**
     * Starts as NONE; TYPE_ADS is the only other value.
     */
    var typeAudio = TypeAudio.NONE
    var isStartDownload: Boolean = false
    var isFavorite: Boolean = false
    var percent: Int = 0
}
