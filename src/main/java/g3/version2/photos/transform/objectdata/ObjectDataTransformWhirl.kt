/*
 * Pre-renders a 30-frame swirl transition on a background coroutine while a loading indicator is
 * shown. Each frame runs a GPUImage swirl filter over the photo, draws it centred on the bitmap
 * from makeBitmap9, and stores a copy in listBitmap. The list fills in frame order and is complete
 * only when hideLoading runs.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformIn
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ObjectDataTransformWhirl: BaseObjectTransformPhoto() {
    val tag = "ObjectDataTransformWhirl"

    var listBitmap = ArrayList<Bitmap>()

    override fun init(itemPhoto: ItemPhoto) {
        itemPhoto.mainEditorActivity?.showLoading()
        GlobalScope.launch {
            // Emptied first so that a repeated init does not append a second set of frames.
            listBitmap.clear()

            val totalFrame = 30

            val bitmapDraw = makeBitmap9(itemPhoto)!!
            // Mutable copy reused as the drawing surface for every frame.
            val bitmapDrawResult = bitmapDraw.copy(bitmapDraw.config, true)
            val canvasDraw = Canvas(bitmapDrawResult)
            val paint = Paint().apply {
                isAntiAlias = true
            }

            val interpolator = EasingInterpolator(Ease.LINEAR)

            // Pre-render each frame with a decreasing swirl angle
            for (i in 0 until totalFrame) {
                val angle = TransformIn.rotate(i, 0, totalFrame, 30F, 0F, interpolator)

                val swirlFilter = GPUImageSwirlFilter();
                swirlFilter.setAngle(AppUtil.percentageToValueInRange(angle.toInt(), 0F, 2F, true))

                // A fresh GPUImage for each frame always filters the original photo, never the
                // previous frame.
                val gpuImage = GPUImage(itemPhoto.mainEditorActivity)
                gpuImage.setImage(itemPhoto.bitmapDraw)
                gpuImage.setFilter(swirlFilter)

                canvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                canvasDraw.drawBitmap(bitmapDraw, 0F, 0F, paint)
                // Centres the filtered photo: a 1080-wide canvas and a 720-wide photo give x = 540
                // - 360 = 180.
                canvasDraw.drawBitmap(gpuImage.bitmapWithFilterApplied, (canvasDraw.width / 2F) - (itemPhoto.bitmapDraw!!.width / 2F), (canvasDraw.height / 2F) - (itemPhoto.bitmapDraw!!.height / 2F), paint)
                // Copied because bitmapDrawResult is cleared and redrawn on the next pass.
                listBitmap.add(bitmapDrawResult.copy(bitmapDrawResult.config, true))
            }

            itemPhoto.mainEditorActivity?.hideLoading()
        }
    }
}
