/*
 * Traces the outline of a bitmap's opaque pixels into a `Path`. `getPathEdgeOfBitmap` first copies
 * the bitmap and records, for every pixel, whether it is fully transparent. It then scans columns
 * left to right, each column top to bottom. Any unvisited opaque pixel with a transparent
 * neighbour starts a new subpath, and `checkList` follows that contour depth-first from there. The
 * fields are shared working state that is reset on each call. `getPathEdgeOfBitmap` must therefore
 * run before the private helpers, which read `bitmapCopy`, `hasMapAlpha` and `listPointIsChecked`.
 */
package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.Point
import android.util.Log

class FindEdge {
    val tag = "FindEdge"
    var bitmapCopy: Bitmap? = null
    /**
     * Pixels already visited or queued. Marking them when they are queued keeps each pixel from
     * entering the work list twice in one call.
     */
    var listPointIsChecked: ArrayList<Point> = ArrayList()
    var path = Path()
    /**
     * True when a pixel's alpha is 0. `Point` compares by x and y, so fresh `Point` keys find the
     * stored entries.
     */
    var hasMapAlpha: HashMap<Point, Boolean> = HashMap()
    /**
     * The last point emitted to the path, used to decide between `lineTo` and `moveTo`.
     */
    private var lastPoint: Point? = null

    fun getPathEdgeOfBitmap(bitmap: Bitmap): Path {
        path.reset()
        listPointIsChecked.clear()
        hasMapAlpha.clear()
        bitmapCopy = bitmap.copy(bitmap.config, true)
        val widthBitmap = bitmapCopy!!.width
        val heightBitmap = bitmapCopy!!.height
        val timeCheck = System.currentTimeMillis()
        // Filling the map for every in-bounds pixel is what lets later `!!` lookups on in-bounds
        // points succeed.
        for (x in 0 until widthBitmap) {
            for (y in 0 until heightBitmap) {
                val pointInBitmap = Point(x, y)
                hasMapAlpha[pointInBitmap] = isTrans(pointInBitmap)
            }
        }
        Log.d(tag, "Save point alpha done: Time = ${(System.currentTimeMillis() - timeCheck)}")
        for (x in 0 until widthBitmap) {
            for (y in 0 until heightBitmap) {
                val pointInBitmap = Point(x, y)
                if (!hasMapAlpha[pointInBitmap]!! && (!listPointIsChecked.contains(
                        pointInBitmap
                    )) && checkPointIsEdge(
                        pointInBitmap
                    )
                ) {
                    // The start pixel's unvisited neighbours become the initial work list for the
                    // contour walk.
                    val listPoint = getListPoint8(pointInBitmap)
                    listPointIsChecked.addAll(listPoint)
                    Log.d(tag, "Thêm path mới nào")
                    Log.d(tag, "$x, $y")
                    path.moveTo(x.toFloat(), y.toFloat())
                    lastPoint = pointInBitmap
                    listPointIsChecked.add(pointInBitmap)
                    checkList(listPoint)
                }
            }
        }
        return path
    }

    /**
     * Only a pixel with alpha exactly 0 counts as transparent, so semi-transparent pixels are
     * treated as opaque.
     */
    private fun isTrans(point: Point): Boolean {
        return Color.alpha(bitmapCopy!!.getPixel(point.x, point.y)) <= 0
    }

    private fun checkLimitX(x: Int): Boolean {
        if (x < 0 || x >= bitmapCopy!!.width) {
            return false
        }
        return true
    }

    private fun checkLimitY(y: Int): Boolean {
        if (y < 0 || y >= bitmapCopy!!.height) {
            return false
        }
        return true
    }

    /**
     * Returns the in-bounds neighbours clockwise from the top-left. When `isCheckInListPoint` is
     * true, visited pixels are left out. For example, at (0,0) in a 3x3 bitmap only (1,0), (1,1)
     * and (0,1) remain.
     */
    private fun getListPoint8(point: Point, isCheckInListPoint: Boolean = true): ArrayList<Point> {
        val list: ArrayList<Point> = ArrayList()
        val x = point.x
        val y = point.y
        val xLeft = x - 1
        val xRight = x + 1
        val yTop = y - 1
        val yBottom = y + 1
        if (checkCondition(Point(xLeft, yTop), isCheckInListPoint)) {
            list.add(
                Point(xLeft, yTop)
            )
        }
        if (checkCondition(Point(x, yTop), isCheckInListPoint)) {
            list.add(
                Point(x, yTop)
            )
        }
        if (checkCondition(Point(xRight, yTop), isCheckInListPoint)) {
            list.add(
                Point(xRight, yTop)
            )
        }
        if (checkCondition(Point(xRight, y), isCheckInListPoint)) {
            list.add(
                Point(xRight, y)
            )
        }
        if (checkCondition(Point(xRight, yBottom), isCheckInListPoint)) {
            list.add(
                Point(xRight, yBottom)
            )
        }
        if (checkCondition(Point(x, yBottom), isCheckInListPoint)) {
            list.add(
                Point(x, yBottom)
            )
        }
        if (checkCondition(Point(xLeft, yBottom), isCheckInListPoint)) {
            list.add(
                Point(xLeft, yBottom)
            )
        }
        if (checkCondition(Point(xLeft, y), isCheckInListPoint)) {
            list.add(
                Point(xLeft, y)
            )
        }
        return list
    }

    private fun checkCondition(point: Point, isCheckInListPoint: Boolean): Boolean {
        if (isCheckInListPoint) {
            if (!checkLimitX(point.x) || !checkLimitY(point.y) || (listPointIsChecked.contains(Point(point.x, point.y)))) {
                return false
            }
        } else {
            if (!checkLimitX(point.x) || !checkLimitY(point.y)) {
                return false
            }
        }
        return true
    }

    /**
     * The list works as a stack. Each confirmed edge pixel's new neighbours go to the front, so
     * the walk keeps following the current contour before it backtracks.
     */
    private fun checkList(listPointNeedCheck: ArrayList<Point>) {
        while (listPointNeedCheck.size != 0) {
            val point = Point(listPointNeedCheck[0].x, listPointNeedCheck[0].y)
            listPointNeedCheck.removeAt(0)
            // A queued pixel that is transparent or not an edge is simply dropped. It stays marked
            // as visited.
            if (!hasMapAlpha[point]!! && checkPointIsEdge(
                    point
                )
            ) {
                Log.d(tag, "${point.x}, ${point.y}")
                val last = lastPoint
                // The path joins only 8-adjacent steps. For example, with a last point of (5,5),
                // the point (6,4) gets `lineTo`, while (3,5) after a backtrack starts a new
                // subpath with `moveTo`.
                if (last != null && Math.abs(last.x - point.x) <= 1 && Math.abs(last.y - point.y) <= 1) {
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                } else {
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                }
                lastPoint = point
                val listPoint8 =
                    getListPoint8(point)
                listPointIsChecked.addAll(listPoint8)
                if (listPoint8.size > 0) {
                    listPointNeedCheck.addAll(0, listPoint8)
                }
            }
        }
    }

    // an opaque point is on the edge if any of its neighbours is transparent
    private fun checkPointIsEdge(point: Point): Boolean {
        val listPoint8 =
            getListPoint8(point, false)
        for (pointChecking in listPoint8) {
            if (hasMapAlpha[pointChecking]!!) {
                return true
            }
        }
        return false
    }
}
