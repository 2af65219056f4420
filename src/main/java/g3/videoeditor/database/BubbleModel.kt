/*
 * Carries one bubble set's settings as parsed by Gson, where each JSON key matches its property
 * name exactly.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BubbleModel {
    @SerializedName("nameBubble") @Expose var nameBubble: String? = null
    @SerializedName("nameJson") @Expose var nameJson: String? = null
    @SerializedName("nameMask") @Expose var nameMask: String? = null
    @SerializedName("folderFont") @Expose var folderFont: String? = null
    @SerializedName("folderFrame") @Expose var folderFrame: String? = null
    /**
     * Stays 0 when totalBubble is absent, because Gson keeps the value from the class's
     * no-argument constructor.
     */
    @SerializedName("totalBubble") @Expose var totalBubble: Int = 0
    @SerializedName("cover") @Expose var cover: String? = null
    @SerializedName("start_link") @Expose var start_link: String? = null
}
