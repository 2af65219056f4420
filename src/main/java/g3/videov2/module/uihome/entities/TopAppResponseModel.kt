/*
 * Gson maps the top-app response and its app list.
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

class TopAppResponseModel(
    @SerializedName("list_app")
    val listApp: List<TopAppDataModel>
)
