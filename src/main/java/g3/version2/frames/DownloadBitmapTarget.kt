/*
 * Receives a Glide drawable load for one url and passes the result to two consumers: the supplied
 * onResult and the frames manager's optional callBack. On success, the drawable is converted to a
 * bitmap, which may be null, and delivered to both. On failure, null is delivered once, guarded by
 * the shared boolean ref.
 */
package g3.version2.frames

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.jvm.internal.Ref
import mylibsutil.util.ExtraUtils

class DownloadBitmapTarget(
    private val isCallBack: Ref.BooleanRef,
    private val onResult: (Bitmap?) -> Unit,
    private val frames: ManagerFrames,
    private val url: String
) : CustomTarget<Drawable>() {

    @Override
    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        val bitmap : Bitmap? = ExtraUtils.drawableToBitmap(resource)
        Log.d("LOC_VP_S", "url=" + url);
        onResult.invoke(bitmap)
        frames.callBack?.let { it.invoke(bitmap) }
    }

    @Override
    override fun onLoadCleared(placeholder: Drawable?) {
    }
    
    @Override
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // The shared flag limits failure reporting to one delivery across targets sharing the ref;
        // the success path neither checks nor sets it.
        if (isCallBack.element) return
        isCallBack.element = true
        onResult.invoke(null)
        frames.callBack?.let { it.invoke(null) }
        Log.d(frames.tag, "downloadBitmap url = " + url)
    }
}
