/*
 * Crop shape: RECT cuts and frames a rectangle, CIRCULAR an oval.
 */
package g3.module.cropmagic.ui

enum class CropPreset {
    RECT,
    CIRCULAR
}
