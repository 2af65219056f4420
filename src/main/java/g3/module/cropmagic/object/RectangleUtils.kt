/*
 * Supplies the nine ratios for a rectangular crop, square first and then each portrait and
 * landscape pair, with every call building new, unselected items.
 */
package g3.module.cropmagic.`object`

import g3.module.cropmagic.bean.CropItem

/**
 * Ratios offered for a rectangular crop.
 */
class RectangleUtils : CropItemUtils {
    override fun getListCropItem(): ArrayList<CropItem> {
        return arrayListOf(
            CropItem(1, 1), CropItem(4, 5), CropItem(5, 4), CropItem(3, 4), CropItem(4, 3),
            CropItem(2, 3), CropItem(3, 2), CropItem(9, 16), CropItem(16, 9)
        )
    }
}
