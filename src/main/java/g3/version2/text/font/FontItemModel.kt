/*
 * Font pack entry mapped by Gson from the font list response. The last two flags have no
 * SerializedName and hold the adapter's per-item download state.
 */
package g3.version2.text.font

import com.google.gson.annotations.SerializedName

class FontItemModel(

    @SerializedName("md5Code")
    var md5Code: String,
    @SerializedName("nameZip")
    var nameZip: String,
    @SerializedName("stt")
    var stt: Int,
    @SerializedName("totalFonts")
    var totalFonts: Int,
    @SerializedName("nameThumgFont")
    var nameThumgFont: String,
    var isDownloaded: Boolean = false,
    var isStartDownload: Boolean = false
)
