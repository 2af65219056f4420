package g3.version2

/**
 * A size or a ratio as floats, e.g. 16f x 9f for the video ratio.
 */
data class WidthHeightF(var width: Float, var height: Float)
