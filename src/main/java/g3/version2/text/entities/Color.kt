/*
 * Gson model holding start and end color strings read from JSON keys.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Color {
    @SerializedName("endColor")
    @Expose
    var endColor: String? = null

    @SerializedName("startColor")
    @Expose
    var startColor: String? = null
}
