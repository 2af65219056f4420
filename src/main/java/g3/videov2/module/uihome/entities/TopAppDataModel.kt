/*
 * Gson maps one top-app entry: its English name, icon address and package name.
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

class TopAppDataModel(
    @SerializedName("name_en")
    val topAppNameEn: String,
    @SerializedName("url_icon")
    val topAppUrlIcon: String,
    @SerializedName("package_name")
    val topAppPackageName: String
)
