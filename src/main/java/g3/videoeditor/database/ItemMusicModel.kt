/*
 * Pairs a name read from JSON with download state kept at run time.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemMusicModel {

    @Expose
    @SerializedName("name")
    var name: String? = null
    /**
     * These properties have no JSON binding and keep these starting values unless they are
     * assigned.
     */
    var linkDownloadMp3:String=""
    var pathFileLocal:String=""
    var isDownloaded: Boolean=false
    var isStartDownload: Boolean=false
    var percent: Int=0
    var isVip:Boolean=false
}
