package g3.videov2.module.toolsvideo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The frame over the video that holds the crop window (a CropImageView child); setCropRatio gives
 * the window its aspect ratio.
 */
class VideoCropperLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setCropRatio(width: Int, height: Int) {
        findCropImageView(this)?.setAspectRatio(width, height)
    }

    private fun findCropImageView(view: View): CropImageView? {
        if (view is CropImageView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findCropImageView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
