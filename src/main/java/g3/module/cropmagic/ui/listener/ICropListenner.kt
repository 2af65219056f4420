package g3.module.cropmagic.ui.listener

import android.graphics.Bitmap
import android.graphics.Rect

interface ICropListenner {
    /**
     * rectRatio is the chosen crop rectangle in the image's pixels.
     */
    fun onApplyCrop(magicImage: Bitmap, rectRatio: Rect)
    fun onClose(rectRatioOld: Rect)
}
