/*
 * Holds one hashtag name, filled by Gson from the "name" key or built directly from a string, and
 * sent through Android parcels as that single string.
 */
package g3.videov2.module.uihome.template.firebase.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Hashtag : Parcelable {

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Leaves name null, so Gson and other reflective builders can make an instance without
     * arguments.
     */
    constructor()
    /**
     * Reads back the single string that writeToParcel writes.
     */
    constructor(parcel: Parcel) {
        name = parcel.readString()
    }

    constructor(nameHashTag: String) {
        this.name = nameHashTag
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Hashtag> {
        override fun createFromParcel(parcel: Parcel): Hashtag {
            return Hashtag(parcel)
        }

        override fun newArray(size: Int): Array<Hashtag?> {
            return arrayOfNulls(size)
        }
    }

}
