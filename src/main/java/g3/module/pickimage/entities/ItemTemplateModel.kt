/*
 * Mutable holder for one template item, starting with an empty rect, NONE type, index -1 and
 * zeroed sizes.
 */
package g3.module.pickimage.entities

import android.graphics.Rect

class ItemTemplateModel {
    var isLocked: Boolean = false
    var rect: Rect = Rect(0, 0, 0, 0)
    var pathFile: String = ""
    var typeTemplateModel: TypeTemplateModel = TypeTemplateModel.NONE
    var indexSticker: Int = -1
    var md5PathFileOld = ""
    var crop: Boolean = false
    var heightBitmap: Int = 0
    var widthBitmap: Int = 0
    var duration: Int = 0

    constructor()

}
