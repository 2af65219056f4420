/*
 * Gson model of effect catalog JSON, mapping list_data to item entries and start_link to a string.
 */
package g3.version2.effects.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EffectData {

    @SerializedName("list_data")
    @Expose
    var listDataEffects: List<ItemDataEffect>? = null

    @SerializedName("start_link")
    @Expose
    var startLink: String? = null

}
