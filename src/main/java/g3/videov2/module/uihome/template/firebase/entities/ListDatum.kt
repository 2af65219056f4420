/*
 * Holds one template entry that Gson reads from the listed JSON keys. It also carries fields
 * without serialized names: typeItem, nameFolder and four index counters. The parcel carries only
 * description, download, id, type and view. ratio, favorite, hashtag and the extra fields come
 * back at their defaults: null, TYPE_ITEM, an empty string and 0.
 */
package g3.videov2.module.uihome.template.firebase.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDatum() : Parcelable {

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("ratio")
    @Expose
    var ratio: String? = null

    @SerializedName("download")
    @Expose
    var download: Int? = null

    @SerializedName("favorite")
    @Expose
    var favorite: List<Favorite>? = null

    @SerializedName("view")
    @Expose
    var view: Int? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("hashtag")
    @Expose
    var hashtag: List<Hashtag>? = null

    /**
     * Defaults to TYPE_ITEM; TYPE_ADS is the only other value.
     */
    var typeItem: TypeTemplate = TypeTemplate.TYPE_ITEM

    var nameFolder: String = ""

    var indexCate = 0
    var indexServer = 0
    var indexAmazon = 0
    var indexNoAds = 0


    /**
     * The read order must mirror writeToParcel: description, download, id, type, view.
     */
    constructor(parcel: Parcel) : this() {
        description = parcel.readString()
        // readValue paired with writeValue keeps a null Int null, and the safe cast gives null if
        // a value of another type is read.
        download = parcel.readValue(Int::class.java.classLoader) as? Int
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        type = parcel.readString()
        view = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeValue(download)
        parcel.writeValue(id)
        parcel.writeString(type)
        parcel.writeValue(view)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListDatum> {
        override fun createFromParcel(parcel: Parcel): ListDatum {
            return ListDatum(parcel)
        }

        override fun newArray(size: Int): Array<ListDatum?> {
            return arrayOfNulls(size)
        }
    }

    enum class TypeTemplate {
        TYPE_ADS,
        TYPE_ITEM
    }
}
