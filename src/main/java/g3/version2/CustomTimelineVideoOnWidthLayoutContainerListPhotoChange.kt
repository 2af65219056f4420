/*
 * Empty handler that receives the container layout width and ignores it.
 */
package g3.version2

internal val onWidthLayoutContainerListPhotoChange: (Int) -> Unit = {}
