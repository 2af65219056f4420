/*
 * Gson model with the same JSON keys as ModelShadow, used by TextTemplate; fields stay null when
 * keys are missing.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Shadow {
    @SerializedName("deviationX")
    @Expose
    var deviationX: Int? = null

    @SerializedName("deviationY")
    @Expose
    var deviationY: Int? = null

    @SerializedName("blur")
    @Expose
    var blur: Int? = null

    @SerializedName("color")
    @Expose
    var color: String? = null
}
