/*
 * Glide listener for a GIF load in a TransformAdapter row: it hides the row's loading view once
 * the GIF is ready and shows it again if the load fails.
 */
package g3.version2.editor

import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GifLoadingListener internal constructor(internal val viewholder: TransformAdapter.ViewHolder) : RequestListener<GifDrawable> {
    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        viewholder.loading.visibility = View.GONE
        // Returning false lets Glide go on to hand the GIF to its target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        viewholder.loading.visibility = View.VISIBLE
        return false
    }
}
