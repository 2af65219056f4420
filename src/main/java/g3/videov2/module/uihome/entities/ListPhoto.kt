/*
 * Immutable entry that Gson fills from JSON, with each key set by @SerializedName, including the
 * key spelled "funtion", and a nested list of Title objects.
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

class ListPhoto (
    @SerializedName("index")
    val index : String,
    @SerializedName("cate")
    val cate : String,
    @SerializedName("funtion")
    val funtion : String,
    @SerializedName("title")
    val title : ArrayList<Title>
)
