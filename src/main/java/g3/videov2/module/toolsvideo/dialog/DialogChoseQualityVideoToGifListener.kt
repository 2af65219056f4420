package g3.videov2.module.toolsvideo.dialog

/**
 * Receives the speed choice, TYPE_FAST (0) or TYPE_SLOW (1), from DialogChoseQualityVideoToGif.
 */
interface DialogChoseQualityVideoToGifListener {
    fun conVertVideoToGif(type: Int)
}
