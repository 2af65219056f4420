/*
 * Gson model pairing a start URL and texture name with a list of ListDatumTemplate entries, each
 * null if absent.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextStyle {
    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("name_texture")
    @Expose
    var nameTexture: String? = null

    @SerializedName("listData")
    @Expose
    var listData: List<ListDatumTemplate>? = null
}
