/*
 * Hands back the ratio list of whichever crop shape source it was built with.
 */
package g3.module.cropmagic.`object`

import g3.module.cropmagic.bean.CropItem

class CropListItemFactory(private val utils: CropItemUtils) {
    fun getListCropItem(): ArrayList<CropItem> = utils.getListCropItem()
}
