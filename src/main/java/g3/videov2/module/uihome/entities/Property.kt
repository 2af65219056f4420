/*
 * Entry that Gson fills from JSON: string settings, a show_all flag, an integer position, a list
 * of Title objects and a list of ListPhoto entries read from "list_photo".
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

/**
 * These properties are non-null vals, but Gson sets fields by reflection and skips Kotlin's null
 * checks, so a key missing from the JSON leaves that property null at runtime.
 */
class Property (
    @SerializedName("folder")
    val folder : String,
    @SerializedName("funtion")
    val funtion : String,
    @SerializedName("show_all")
    val show_all :Boolean,
    @SerializedName("start_link_over")
    val start_link_over : String,
    @SerializedName("prefix")
    val prefix : String,
    @SerializedName("start_index")
    val start_index : String,
    @SerializedName("type_photo")
    val type_photo :String,
    @SerializedName("language_support")
    val language_support :String,
    @SerializedName("make_link")
    val make_link :String,
    @SerializedName("make_link_layer_top")
    val make_link_layer_top : String,
    @SerializedName("type_animate")
    val type_animate :String,
    @SerializedName("size")
    val size :String,
    @SerializedName("position")
    val position :Int,
    @SerializedName("title")
    val title : ArrayList<Title>,
    @SerializedName("list_photo")
    val list_photo : ArrayList<ListPhoto>
)
