/*
 * Holds one overlay choice with its PorterDuff blend mode and alpha; clone copies all six
 * constructor fields.
 */
package g3.version2.saveproject.itemData

import android.graphics.PorterDuff

class ItemOverlayData(var modeDraw: PorterDuff.Mode, var alpha: Int, var link: String, var indexCate: Int, var folder: String, var positionInAdapter: Int) {
    fun clone(): ItemOverlayData {
        return ItemOverlayData(modeDraw,alpha,link,indexCate,folder,positionInAdapter)
    }
    override fun toString(): String {
        // Lists all six fields as tab-separated name = value pairs.
        return "modeDraw = ${modeDraw} \t alpha = ${alpha} \t link = ${link} \t indexCate = ${indexCate} \t folder = ${folder} \t positionInAdapter = ${positionInAdapter}"
    }
}
