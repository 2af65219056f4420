/*
 * Lists the preset aspect ratios and checks whether a width-to-height quotient matches one of
 * them.
 */
package g3.videoeditor

import g3.version2.WidthHeightF

object VideoFormat {
    val RATIO_9_16 = WidthHeightF(9f, 16f)
    val RATIO_16_9 = WidthHeightF(16f, 9f)
    val RATIO_1_1 = WidthHeightF(1f, 1f)
    val RATIO_4_3 = WidthHeightF(4f, 3f)
    val RATIO_3_4 = WidthHeightF(3f, 4f)
    val RATIO_2_1 = WidthHeightF(2f, 1f)

    private val arrayListRatio: ArrayList<WidthHeightF> = arrayListOf(
        RATIO_9_16,
        RATIO_16_9,
        RATIO_1_1,
        RATIO_4_3,
        RATIO_3_4,
        RATIO_2_1
    )

    // Returns false when the ratio matches one of the known formats, true otherwise
    fun isUnknownRatio(ratio: Float): Boolean {
        for (ratioItem in arrayListRatio) {
            // Exact float match, so the caller's quotient must come from the same float division,
            // e.g. 16f/9f.
            if (ratioItem.width / ratioItem.height == ratio)
                return false
        }
        return true
    }
}
