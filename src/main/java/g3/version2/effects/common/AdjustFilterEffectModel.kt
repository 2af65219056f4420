/*
 * Filter strength is kept as an alpha value from 0 to 255, starting at 255.
 */
package g3.version2.effects.common

class AdjustFilterEffectModel {
    val minFilter = 0f
    val defaultFilter = 255f
    val maxFilter =255f
    var filterCurrent =defaultFilter
}
