package host

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.GPUImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Stands in for the device's GPU behind GPUImage's render (it needs EGL, which the host lacks): hands back the picture unchanged. */
@Implements(GPUImage::class)
class ShadowGPUImageRender {
    @Implementation
    fun getBitmapWithFilterApplied(bitmap: Bitmap, recycle: Boolean): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
}
