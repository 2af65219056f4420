/*
 * Loads a photo's background bitmap through Glide only when a link is set and none is held yet,
 * then rebuilds its matrix, clears the blurred copy and redraws the editor.
 */
package g3.version2.photos

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

inline fun ItemPhoto.refreshBackground() {
    if (itemPhotoData.linkBackgroundImage.isNotEmpty() && bitmapBackgroundImage == null) {
        // submit().get() blocks until the image is decoded, and Glide rejects this call on the
        // main thread.
        bitmapBackgroundImage = Glide.with(mainEditorActivity)
                .asBitmap()
                .load(itemPhotoData.linkBackgroundImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .submit()
                .get()

    }
    reBuildMatrixBackgroundImage()

    bitmapBackgroundBlur = null
    reUpdateTransitionAndTransform()
    mainEditorActivity.refreshDraw()
}
