/*
 * Parcelable holder for an image path and two position values.
 */
package g3.gifphoto.view.entities

import android.os.Parcel
import android.os.Parcelable

class G3GifModuleListPhotovideogifGitToPhotoModel() : Parcelable {
    var isSelected: Boolean = false
    var path: String? = ""
    var posVer: Int = 0
    var posHol: Int = 0

    /**
     * Reads path, posVer and posHol in the same order writeToParcel writes them, so changing
     * either method alone shifts every value. isSelected is not parceled, so it always comes back
     * false.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        posVer = parcel.readInt()
        posHol = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(posVer)
        parcel.writeInt(posHol)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<G3GifModuleListPhotovideogifGitToPhotoModel> {
        override fun createFromParcel(parcel: Parcel): G3GifModuleListPhotovideogifGitToPhotoModel {
            return G3GifModuleListPhotovideogifGitToPhotoModel(parcel)
        }

        override fun newArray(size: Int): Array<G3GifModuleListPhotovideogifGitToPhotoModel?> {
            return arrayOfNulls(size)
        }
    }
}
