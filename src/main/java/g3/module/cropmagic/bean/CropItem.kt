package g3.module.cropmagic.bean

import android.graphics.Point

/**
 * One crop ratio: point.x : point.y (width : height). A zero point means free crop.
 */
class CropItem {
    var isSelected: Boolean = false
    var point: Point = Point(0, 0)
    var path: String = ""
    var pathFile: String = ""

    constructor()

    constructor(x: Int, y: Int) {
        point = Point(x, y)
    }
}
