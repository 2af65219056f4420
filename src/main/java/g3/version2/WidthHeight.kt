package g3.version2

/**
 * A size in pixels (video, layout or item).
 */
data class WidthHeight(var width: Int, var height: Int)
