/*
 * Holds a set of mutable flags that start as false, with no logic of its own.
 */
package g3.version2.frames

/**
 * Nothing in this class reads or sets the flags, so their meaning depends entirely on the code
 * that uses them.
 */
class DataFrames {
    var isNeedLoadBitmap1: Boolean = false
    var isNeedLoadBitmap2: Boolean = false
    var isNeedLoadBitmap2Loop: Boolean = false
    var isNeedLoadBitmap3: Boolean = false
    var isNeedLoadBitmap4: Boolean = false
    var isNeedLoadBitmap4Loop: Boolean = false
    var isNeedLoadBitmap5: Boolean = false
    var isNeedLoadBitmap6: Boolean = false
    var isNeedLoadBitmap6Loop: Boolean = false
    var isNeedLoadBitmap7: Boolean = false
    var isNeedLoadBitmap8: Boolean = false
    var isNeedLoadBitmap8Loop: Boolean = false
    var isNeedLoadBitmap9: Boolean = false
}
