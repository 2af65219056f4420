/*
 * Empty handler that receives the new maximum item width and ignores it.
 */
package g3.version2

internal val onMaxWidthItemInTimeLineChange: (Int) -> Unit = {}
