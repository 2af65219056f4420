/*
 * Empty handler for item photo duration changes, so calling it does nothing.
 */
package g3.version2

internal val onItemPhotoChangedDuration: () -> Unit = {}
