package g3.module.cropmagic.ui.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import g3.module.cropmagic.ui.CropImageViewOptions
import g3.module.cropmagic.ui.CropPreset
import g3.module.cropmagic.ui.OnCropListener

/**
 * Holds the crop view of one shape. Options and a bitmap given before the view exists are applied
 * when it is created. One the system restores on its own comes with neither listener nor shape and
 * is never shown: the crop view opens hidden and replaces it with a new one for the next picture.
 */
class CropFragment(
    private val listener: OnCropListener? = null,
    private val preset: CropPreset = CropPreset.RECT
) : Fragment() {

    var cropView: CropImageView? = null
    private var pendingBitmap: Bitmap? = null

    var cropImageViewOptions: CropImageViewOptions = CropImageViewOptions()
        set(value) {
            field = value
            applyOptions()
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = CropImageView(inflater.context, null, preset)
        view.listener = listener
        cropView = view
        pendingBitmap?.let { view.setImageBitmap(it) }
        applyOptions()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cropView = null
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        pendingBitmap = bitmap
        cropView?.setImageBitmap(bitmap)
    }

    private fun applyOptions() {
        val view = cropView ?: return
        val options = cropImageViewOptions
        view.setAspectRatio(options.aspectRatio.first, options.aspectRatio.second)
        view.setFixedAspectRatio(options.fixAspectRatio)
    }
}
