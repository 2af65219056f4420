/*
 * Describes one folder of template entries: a folder name, two display names, a country code and
 * its list of ListDatum entries. Gson reads it by the serialized names, and it moves between
 * Android components as a Parcelable. The parcel holds only nameFolder, nameEn, nameVi and
 * listData, in that order. A copy rebuilt from a parcel therefore has an empty countryCode and an
 * index of 0.
 */
package g3.videov2.module.uihome.template.firebase.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Database() :  Parcelable {

    @SerializedName("nameFolder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("nameEn")
    @Expose
    var nameEn: String? = null

    @SerializedName("nameVi")
    @Expose
    var nameVi: String? = null

    @SerializedName("countryCode")
    @Expose
    var countryCode: String= ""

    @SerializedName("listData")
    @Expose
    var listData: List<ListDatum>? = null

    var index = 0

    /**
     * Reads the fields in the order writeToParcel writes them, and the two orders must stay
     * matched.
     */
    constructor(parcel: Parcel) : this() {
        nameFolder = parcel.readString()
        nameEn = parcel.readString()
        nameVi = parcel.readString()
        // Builds each element through ListDatum's CREATOR companion.
        listData = parcel.createTypedArrayList(ListDatum)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nameFolder)
        parcel.writeString(nameEn)
        parcel.writeString(nameVi)
        parcel.writeTypedList(listData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Database> {
        override fun createFromParcel(parcel: Parcel): Database {
            return Database(parcel)
        }

        override fun newArray(size: Int): Array<Database?> {
            return arrayOfNulls(size)
        }
    }
}
