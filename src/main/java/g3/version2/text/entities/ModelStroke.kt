/*
 * Stroke settings mapped by Gson: a hex color string and a width, plus indexPositionInAdapter,
 * which has no JSON annotations. Color is read back as an int and can be set from an int or a
 * string.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import g3.videoeditor.sticker.ItemSticker

class ModelStroke {
    @Expose
    @SerializedName("color")
    private var colorHex: String? = null

    @SerializedName("width")
    @Expose
    var width: Float = ItemSticker.DEFAULT_STROKE

    var indexPositionInAdapter: Int = -1

    /**
     * Starts as black with the default stroke width and no adapter position.
     */
    init {
        this.colorHex = "#000000"
        this.width = ItemSticker.DEFAULT_STROKE
        this.indexPositionInAdapter = -1
    }

    /** Parse color and return int color  */
    val color: Int
        get() {
            // An empty hex string yields black; otherwise parseColor decodes it, e.g. "#FF0000"
            // gives opaque red.
            if (colorHex!!.isNotEmpty()) {
                return android.graphics.Color.parseColor(colorHex)
            }
            return android.graphics.Color.BLACK
        }

    fun setColor(colorParam: Int) {
        // Alpha is dropped: 0x80FF0000 masks to 0xFF0000 and is stored as "#FF0000", which reads
        // back fully opaque.
        val n = colorParam and 0xFFFFFF
        this.colorHex = String.format("#%06X", n)
    }


    fun setColor(colorParam: String) {
        // An empty string is ignored, so the previous color stays.
        if (colorParam.isNotEmpty()) {
            this.colorHex = colorParam
        }
    }

    fun clone(): ModelStroke {
        val stroke = ModelStroke()
        stroke.colorHex = colorHex
        stroke.width = width
        stroke.indexPositionInAdapter = indexPositionInAdapter
        return stroke
    }


}
