/*
 * Parcelable record for a sticker folder, holding an id, a name and an image path. writeToParcel
 * writes idFolder, nameFolder and pathImage in that order, and the Parcel constructor must read
 * them back in the same order. isSelect is never written, so a copy rebuilt from a parcel starts
 * unselected.
 */
package g3.videov2.module.uihome.entities

import android.os.Parcel
import android.os.Parcelable

data class MyStickerModel (
    val idFolder : Int,
    var  nameFolder : String?,
    var  pathImage : String? ,
    var isSelect : Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        isSelect = false
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idFolder)
        parcel.writeString(nameFolder)
        parcel.writeString(pathImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through its CREATOR name to rebuild instances, and newArray
     * returns arrays filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<MyStickerModel> {
        override fun createFromParcel(parcel: Parcel): MyStickerModel {
            return MyStickerModel(parcel)
        }

        override fun newArray(size: Int): Array<MyStickerModel?> {
            return arrayOfNulls(size)
        }
    }

}
