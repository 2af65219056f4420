package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

/**
 * The home feed served as JSON: the base address of its files and one entry per row.
 */
class UIHomeResponseModel(
    @SerializedName("start_link")
    val start_link: String,
    @SerializedName("list")
    val listUIHome: ArrayList<UIHomeDataModel>
)
