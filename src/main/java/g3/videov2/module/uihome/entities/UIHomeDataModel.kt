package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

/**
 * One row of the home feed. type is BANNER, LIST, VIP, TOOL, ADS or RATE.
 */
class UIHomeDataModel(
    @SerializedName("type")
    val type: String,
    @SerializedName("property")
    val property: Property
)
