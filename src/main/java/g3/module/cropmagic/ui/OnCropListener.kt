package g3.module.cropmagic.ui

import android.graphics.Bitmap

interface OnCropListener {
    /**
     * The cropped bitmap, or null when cropping failed.
     */
    fun OnCropComplete(bitmap: Bitmap?)
}
