package g3.version2.sticker.transfrom


import kotlin.random.Random

open class BaseTransformSticker {
    var stickerTypeTransformIn : StickerTypeTransformIn = StickerTypeTransformIn.NONE
    var timeTransformIn = 300

    var stickerTypeTransformOut : StickerTypeTransformOut    = StickerTypeTransformOut.NONE
    var timeTransformOut = 300

    var stickerTypeTransformCombo : StickerTypeTransformCombo  = StickerTypeTransformCombo.NONE
    var timeTransformCombo = 300
    var isFirstFillDataTransformCombo = true

    /**
     * set random transform in
     */
    fun randomTransformIn() {
        // The index runs from 0 up to, but not including, the StickerTypeTransformIn count, because
        // the upper bound of nextInt is exclusive.
        val length = StickerTypeTransformIn.values().size
        val randomInt = Random.nextInt(0, length)

        stickerTypeTransformIn = StickerTypeTransformIn.values()[randomInt]
    }

    /**
     * set random transform out
     */
    fun randomTransformOut() {
        val length = StickerTypeTransformOut.values().size
        val randomInt = Random.nextInt(0, length)

        stickerTypeTransformOut = StickerTypeTransformOut.values()[randomInt]
    }

    /**
     * set random transform combo
     */
    fun randomTransformCombo() {
        val length = StickerTypeTransformCombo.values().size
        val randomInt = Random.nextInt(0, length)

        stickerTypeTransformCombo = StickerTypeTransformCombo.values()[randomInt]
    }

    /**
     * delete all transform
     */
    fun resetAllTransform() {
        // Only the types are reset. The durations and isFirstFillDataTransformCombo keep their
        // values.
        stickerTypeTransformIn      = StickerTypeTransformIn.NONE
        stickerTypeTransformOut     = StickerTypeTransformOut.NONE
        stickerTypeTransformCombo   = StickerTypeTransformCombo.NONE
    }

}
