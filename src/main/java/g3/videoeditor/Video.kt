/*
 * Keeps the editor's shared video geometry in one singleton: the aspect ratio, the output pixel
 * size and the size of the center layout. changeRatio stores a new ratio, keeps the first ratio
 * ever set as ratioDefault, then derives the pixel size from the activity's videoResolution. It
 * also rescales the custom view's transparent bitmap. calculateScaleForView then fits that pixel
 * size into widthHeightLayoutCenter, so both sizes must be set before it runs. reset clears
 * everything, so the next changeRatio records a new default.
 */
package g3.videoeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import g3.version2.WidthHeight
import g3.version2.WidthHeightF
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

object Video {
    val tag = "Video"

    var canvas: Canvas? = null
    /**
     * Set only by the first changeRatio call after start or reset.
     */
    var ratioDefault: WidthHeightF? = null

    var ratio: WidthHeightF = WidthHeightF(0f, 0f)
        set(value) {
            field = value
            Log.d(tag, "ratio: $value")
        }

    var widthHeightVideo: WidthHeight = WidthHeight(0, 0)
        set(value) {
            field = value
            Log.d(tag, "widthHeightVideo: $value")
        }

    /**
     * The property already creates a JVM getter named getWidthHeightVideo, so this function needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("readWidthHeightVideo")
    fun getWidthHeightVideo(): WidthHeight = widthHeightVideo

    var widthHeightLayoutCenter: WidthHeight = WidthHeight(0, 0)
        set(value) {
            field = value
            Log.d(tag, "widthHeightLayoutCenter: $value")
        }

    fun reset() {
        canvas = null
        ratioDefault = null
        ratio = WidthHeightF(0f, 0f)
        widthHeightVideo = WidthHeight(0, 0)
        widthHeightLayoutCenter = WidthHeight(0, 0)
    }

    fun changeRatio(mainEditorActivity: MainEditorActivity, newRatio: WidthHeightF): Boolean {
        // Exact float comparison; an unchanged ratio returns false and skips the size and bitmap
        // recompute.
        if (ratio.width == newRatio.width && ratio.height == newRatio.height) {
            return false
        } else {
            ratio = WidthHeightF(newRatio.width, newRatio.height)

            if (ratioDefault == null)
                ratioDefault = WidthHeightF(newRatio.width, newRatio.height)

            updateWidthHeightWhenVideoRatioChange(mainEditorActivity)
        }

        return true
    }

    fun updateWidthHeightWhenVideoRatioChange(mainEditorActivity: MainEditorActivity) {
        var newWidthRatio = mainEditorActivity.videoResolution
        // The longer side is capped at videoResolution: with 1080 and 9:16 the height would be
        // 1920, so it becomes 1080 and the width becomes 1080*9/16 = 607 after truncation.
        var newHeightRatio = (mainEditorActivity.videoResolution * ratio.height / ratio.width).toInt()

        if (newHeightRatio > mainEditorActivity.videoResolution) {
            newHeightRatio = mainEditorActivity.videoResolution
            newWidthRatio = (mainEditorActivity.videoResolution * ratio.width / ratio.height).toInt()
        }

        Log.d(tag, "ratio.width: ${ratio.width}")

        Log.d(tag, "ratio.width: ${ratio.width}")

        Log.d(tag, "newWidthRatio: $newWidthRatio")
        Log.d(tag, "newHeightRatio: $newHeightRatio")

        widthHeightVideo =
            WidthHeight(
                width = newWidthRatio,
                height = newHeightRatio
            )

        // The bitmap is scaled to a square whose side is the longer video side; a null bitmap
        // stays null.
        if (widthHeightVideo.width > widthHeightVideo.height) {
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).bitmapTransparent =
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).bitmapTransparent?.let {
                    Bitmap.createScaledBitmap(
                        it,
                        widthHeightVideo.width,
                        widthHeightVideo.width,
                        true
                    )
                }
        } else {
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).bitmapTransparent =
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).bitmapTransparent?.let {
                    Bitmap.createScaledBitmap(
                        it,
                        widthHeightVideo.height,
                        widthHeightVideo.height,
                        true
                    )
                }
        }
    }

    fun calculateScaleForView(): Float {
        Log.d(tag, "calculateScaleForView widthHeightVideo.width: ${widthHeightVideo.width}")
        Log.d(tag, "calculateScaleForView widthHeightVideo.height: ${widthHeightVideo.height}")

        // Fits the video inside the layout: layout 1000x800 with video 607x1080 gives 1.647, but
        // 1080*1.647 exceeds 800, so scale becomes 800/1080 = 0.741.
        var scale = widthHeightLayoutCenter.width.toFloat() / widthHeightVideo.width
        if (widthHeightVideo.height * scale > widthHeightLayoutCenter.height)
            scale = widthHeightLayoutCenter.height.toFloat() / widthHeightVideo.height

        Log.d(tag, "calculateScaleForView scale: $scale")

        return scale
    }
}
