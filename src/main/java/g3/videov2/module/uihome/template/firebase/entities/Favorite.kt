/*
 * Holds one device id, read by Gson and turned into a map for Firebase writes; the empty
 * constructor lets deserializers build it.
 */
package g3.videov2.module.uihome.template.firebase.entities

import com.google.firebase.database.Exclude
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Favorite(@SerializedName("deviceId")
               @Expose
               var deviceId: String?) {

    @Exclude
    fun toMap(): Map<String, Any> {
        val result = HashMap<String, Any>()
        // deviceId must be set before calling toMap, because `!!` throws on null.
        result["deviceId"] = deviceId!!
        return result
    }
    constructor() : this(null)
}
