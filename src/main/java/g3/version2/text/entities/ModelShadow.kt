/*
 * Gson model of shadow blur, color and deviationX/deviationY, nested in ModelTextBubble; each
 * field stays null when JSON omits it.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ModelShadow {
    @SerializedName("blur")
    @Expose
    var blur: Int? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("deviationX")
    @Expose
    var deviationX: Int? = null

    @SerializedName("deviationY")
    @Expose
    var deviationY: Int? = null
}
