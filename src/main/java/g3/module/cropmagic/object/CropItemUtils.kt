package g3.module.cropmagic.`object`

import g3.module.cropmagic.bean.CropItem

/**
 * Source of the ratio list of one crop shape.
 */
interface CropItemUtils {
    fun getListCropItem(): ArrayList<CropItem>
}
