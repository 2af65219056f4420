package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

/**
 * A title in one language; lists hold the other language at index 0 and English at index 1.
 */
class Title(
    @SerializedName("text")
    val text: String
)
