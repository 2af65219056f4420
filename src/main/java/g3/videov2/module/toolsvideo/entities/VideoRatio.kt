/*
 * Holds a width, a height and a thumb value, all as integers.
 */
package g3.videov2.module.toolsvideo.entities

data class VideoRatio(var width: Int, var height: Int, var thumb: Int)
