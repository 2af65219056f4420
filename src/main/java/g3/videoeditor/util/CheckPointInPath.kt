package g3.videoeditor.util

import android.graphics.Point

/** Point-in-polygon test (ray casting), used to hit-test a rotated sticker frame. */
object CheckPointInPath {

    /** True when p lies inside the polygon made of the first n points. */
    @JvmStatic
    fun isInside(polygon: Array<Point>, n: Int, p: Point): Boolean {
        if (n < 3) return false
        var inside = false
        var j = n - 1
        for (i in 0 until n) {
            val a = polygon[i]
            val b = polygon[j]
            if ((a.y > p.y) != (b.y > p.y)) {
                val xCross = (b.x - a.x).toDouble() * (p.y - a.y) / (b.y - a.y) + a.x
                if (p.x < xCross) inside = !inside
            }
            j = i
        }
        return inside
    }
}
