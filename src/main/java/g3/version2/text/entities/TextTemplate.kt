/*
 * Gson model of a text template's stroke, shadow and color objects, with isTexture false unless
 * JSON sets it.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextTemplate {
    @SerializedName("stroke")
    @Expose
    var stroke: ModelStroke? = null

    @SerializedName("shadow")
    @Expose
    var shadow: Shadow? = null

    @SerializedName("color")
    @Expose
    var color: Color? = null

    @SerializedName("isTexture")
    @Expose
    var isTexture = false


    /**
     * Has no JSON annotations, unlike the fields above.
     */
    var linkTexture = ""
}
