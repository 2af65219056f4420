/*
 * Holds a path, a duration and a selection flag that starts false.
 */
package g3.videov2.module.toolsvideo.entities

data class ItemVideoMerge(var path: String, var duration: Long, var isSelected: Boolean = false)
