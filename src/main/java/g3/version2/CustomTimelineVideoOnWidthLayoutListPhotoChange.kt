/*
 * Empty handler that receives the list layout width and discards it.
 */
package g3.version2

internal val onWidthLayoutListPhotoChange: (Int) -> Unit = {}
