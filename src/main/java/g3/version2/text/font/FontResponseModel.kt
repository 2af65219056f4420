/*
 * Font list response mapped by Gson: the base URL for thumbnails, plus the font pack entries.
 */
package g3.version2.text.font

import com.google.gson.annotations.SerializedName

class FontResponseModel(
    @SerializedName("start_link")
    var start_link: String,
    @SerializedName("fontPacks")
    var arrayFont: ArrayList<FontItemModel>
)
