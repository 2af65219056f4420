/*
 * Draws one frame of a transition between two photos onto the shared transition canvas, choosing
 * one of three ways from the transition data's mask flag and draw mode. Each call fills the canvas
 * black and lays down the base photos. It then picks an overlay bitmap from a list loaded by
 * folder path, indexed in proportion to how far indexFrame is into the transition, and scales it
 * about its centre to cover the canvas. Without a mask, the base switches from bitmapFirst to
 * bitmapSecond at the midpoint. With a mask, bitmapFirst is cut by an XOR composite so that
 * bitmapSecond shows through. The canvas, matrix, paint, frame counters and bitmaps are all
 * inherited state.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import g3.videoeditor.activity.MainEditorActivity

object TransitionSever: BaseTransition() {

    /**
     * If isMask is null, or isMask is false with a null modeDraw, no branch matches and only the
     * black fill is drawn.
     */
    fun drawTransitionSever(mainEditorActivity: MainEditorActivity) {

        // Without the editor's bitmap-list manager the method draws nothing, not even the black
        // fill.
        val managerListBitmapTransition = mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition
        if(managerListBitmapTransition != null) {
            Log.d(tag, "bitmapFirst = $bitmapFirst bitmapSecond = $bitmapSecond")
            // These early returns also come before the fill, so the canvas keeps whatever it held
            // before.
            if(itemPhoto.itemPhotoData.itemDataTransition == null) return
            if(bitmapFirst == null || bitmapSecond == null) return
            // The fill clears the previous frame. Later draws use canvasTransition!! and throw if
            // it is null.
            canvasTransition?.apply {
                this.drawColor(Color.BLACK)
            }
            // This is the frame where the base photo swaps. For example, a start of 100 with 60
            // frames gives 130, so frames 100 to 130 show bitmapFirst and frames after that show
            // bitmapSecond.
            val middleTotalFrame = indexFrameStartTransition + (totalFrameForTransition / 2)
            if(itemPhoto.itemPhotoData.itemDataTransition?.isMask == false &&
                    itemPhoto.itemPhotoData.itemDataTransition?.modeDraw?.isEmpty() == true) {

                Log.d(tag, "Vẽ overlay bình thường")

                matrix.reset()
                // Frames before indexFrameStartTransition also fail this test and show
                // bitmapSecond.
                if(indexFrameStartTransition <= indexFrame && indexFrame <= middleTotalFrame) {
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                } else {
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                }
                // The base photo is drawn even when this list is null or empty, so this path still
                // gives a plain cut at the midpoint.
                val listBitmap = managerListBitmapTransition.getListBitmap(itemPhoto.itemPhotoData.itemDataTransition?.pathFolderOfTransition!!)
                listBitmap?.apply {
                    if(this.size > 0) {
                        // This maps the frame offset onto the list. With 30 bitmaps over 60
                        // frames, step is 0.5, so frame 25 of the transition picks index 12. The
                        // clamps hold offsets outside the transition on the first or last bitmap.
                        val step = this.size.toFloat() / totalFrameForTransition
                        var indexCurrent = ((indexFrame - indexFrameStartTransition) * step).toInt()
                        if (indexCurrent < 0) indexCurrent = 0
                        if (indexCurrent > this.size - 1) indexCurrent = this.size - 1

                        val bitmap = this[indexCurrent]
                        matrix.reset()

                        // These offsets centre the bitmap on the canvas before it is scaled.
                        val x = (canvasTransition!!.width / 2f - bitmap.width / 2f)
                        val y = (canvasTransition!!.height / 2f - bitmap.height / 2f)
                        matrix.setTranslate(x, y)
                        // The larger ratio makes the overlay cover the canvas and crops the other
                        // axis. For example, a 540x540 bitmap on a 1080x1920 canvas scales by
                        // max(2, 3.56) to about 1920x1920, cropped left and right. The scale
                        // pivots at the canvas centre, so the bitmap stays centred.
                        val scale = (canvasTransition!!.width.toFloat() / bitmap.width).coerceAtLeast(canvasTransition!!.height.toFloat() / bitmap.height)
                        matrix.postScale(scale, scale, x + bitmap.width / 2f, y + bitmap.height / 2f)
                        canvasTransition!!.drawBitmap(this[indexCurrent], matrix, paint)
                    }
                }
            } else if(itemPhoto.itemPhotoData.itemDataTransition?.isMask == true) {

                Log.d(tag, "Có mask")

                val listBitmap = managerListBitmapTransition.getListBitmap(itemPhoto.itemPhotoData.itemDataTransition?.pathFolderOfTransition!!)
                // An isMask transition with no overlay frames falls back to animating the mask
                // alone.
                if(listBitmap == null || listBitmap.size == 0) {

                    Log.d(tag, "Chỉ vẽ mask")

                    // A null or empty mask list here leaves only the black fill.
                    managerListBitmapTransition.getListBitmap(itemPhoto.itemPhotoData.itemDataTransition?.pathFolderMask!!)?.apply {
                        if (this.size != 0) {
                            val step = this.size.toFloat() / totalFrameForTransition
                            Log.d(tag, "step = $step totalFrameForTransition = $totalFrameForTransition it.size = ${this.size}")
                            var indexCurrent = ((indexFrame - indexFrameStartTransition) * step).toInt()
                            if (indexCurrent < 0) indexCurrent = 0
                            if (indexCurrent > this.size - 1) indexCurrent = this.size - 1
                            val bitmap = this[indexCurrent]
                            matrix.reset()

                            val x = (canvasTransition!!.width / 2f - bitmap.width / 2f)
                            val y = (canvasTransition!!.height / 2f - bitmap.height / 2f)
                            matrix.setTranslate(x, y)
                            val scale = (canvasTransition!!.width.toFloat() / bitmap.width).coerceAtLeast(canvasTransition!!.height.toFloat() / bitmap.height)
                            matrix.postScale(scale, scale, x + bitmap.width / 2f, y + bitmap.height / 2f)

                            // matrixIdent draws the photos at the origin at their own pixel size.
                            // bitmapSecond goes down first, as the layer revealed through the
                            // mask.
                            val matrixIdent = Matrix()
                            canvasTransition!!.drawBitmap(bitmapSecond!!, matrixIdent, paint)
                            // This off-screen layer is the size of the canvas and is allocated on
                            // every call. bitmapFirst is combined with the mask here before the
                            // layer is drawn over bitmapSecond.
                            val bitmapMask = Bitmap.createBitmap(
                                canvasTransition!!.width,
                                canvasTransition!!.height,
                                Bitmap.Config.ARGB_8888
                            )
                            val canvasMask = Canvas(bitmapMask)
                            val paintMask = Paint()
                            paintMask.isAntiAlias = true
                            // The black fill makes the layer fully opaque, so the XOR result
                            // depends only on the mask's alpha.
                            canvasMask.drawColor(Color.BLACK)
                            canvasMask.drawBitmap(bitmapFirst!!, matrixIdent, paintMask)
                            // With XOR over an opaque destination, the result keeps the
                            // destination scaled by one minus the mask alpha. Opaque mask pixels
                            // become transparent, and transparent mask pixels keep bitmapFirst, so
                            // the mask's shapes open holes onto bitmapSecond.
                            paintMask.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                            canvasMask.drawBitmap(bitmap, matrix, paintMask)
                            canvasTransition!!.drawBitmap(bitmapMask, matrixIdent, paint)
                        }
                    }
                } else {

                    Log.d(tag, "Vẽ overlay bình thường có thêm mask")

                    // The overlay and mask lists share this one index, so their frames must
                    // correspond one to one.
                    val step = listBitmap.size.toFloat() / totalFrameForTransition
                    Log.d(tag, "step = $step totalFrameForTransition = $totalFrameForTransition it.size = ${listBitmap.size}")
                    var indexCurrent = ((indexFrame - indexFrameStartTransition) * step).toInt()
                    if (indexCurrent < 0) indexCurrent = 0
                    if (indexCurrent > listBitmap.size - 1) indexCurrent = listBitmap.size - 1

                    val bitmap = listBitmap[indexCurrent]
                    matrix.reset()

                    val x = (canvasTransition!!.width / 2f - bitmap.width / 2f)
                    val y = (canvasTransition!!.height / 2f - bitmap.height / 2f)
                    matrix.setTranslate(x, y)
                    val scale = (canvasTransition!!.width.toFloat() / bitmap.width).coerceAtLeast(canvasTransition!!.height.toFloat() / bitmap.height)
                    matrix.postScale(scale, scale, x + bitmap.width / 2f, y + bitmap.height / 2f)
                    val listBitmapMask = managerListBitmapTransition.getListBitmap(itemPhoto.itemPhotoData.itemDataTransition?.pathFolderMask!!)
                    // A missing mask list, or one whose length differs from the overlay list, ends
                    // the frame here. By then only the black fill has been drawn.
                    if (listBitmapMask == null || listBitmapMask.size != listBitmap.size) {
                        Log.e(tag, "listBitmapMask == null || listBitmapMask.size != it.size")
                        return
                    }

                    val bitmapMask = listBitmapMask[indexCurrent]
                    val matrixIdent = Matrix()
                    // This is the same XOR cut as the mask-only path, using the mask frame paired
                    // with the current overlay frame and the same cover matrix.
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrixIdent, paint)
                    val bitmapTemp = Bitmap.createBitmap(
                        canvasTransition!!.width,
                        canvasTransition!!.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvasTemp = Canvas(bitmapTemp)
                    val paintMask = Paint()
                    paintMask.isAntiAlias = true
                    canvasTemp.drawColor(Color.BLACK)
                    canvasTemp.drawBitmap(bitmapFirst!!, matrixIdent, paintMask)
                    paintMask.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    canvasTemp.drawBitmap(bitmapMask, matrix, paintMask)
                    canvasTransition!!.drawBitmap(bitmapTemp, matrixIdent, paint)
                    // paint is shared, so this mode is cleared once the overlay is drawn.
                    paint.xfermode = PorterDuffXfermode(itemPhoto.itemPhotoData.itemDataTransition!!.paintModeDraw)
                    // The overlay goes on top of the composited photos, with the cover matrix
                    // computed from the overlay bitmap.
                    canvasTransition!!.drawBitmap(listBitmap[indexCurrent], matrix, paint)
                    paint.xfermode = null
                }
            } else if(itemPhoto.itemPhotoData.itemDataTransition?.isMask == false &&
                itemPhoto.itemPhotoData.itemDataTransition?.modeDraw?.isNotEmpty() == true) {

                Log.d(tag, "Vẽ overlay có mode")

                // Unlike the plain overlay path, the base photos are drawn only when this list is
                // non-empty, so a missing list leaves the canvas black.
                val listBitmap = managerListBitmapTransition.getListBitmap(itemPhoto.itemPhotoData.itemDataTransition?.pathFolderOfTransition!!)
                listBitmap?.apply {
                    if(this.size > 0) {
                        matrix.reset()
                        if(indexFrameStartTransition <= indexFrame && indexFrame <= middleTotalFrame) {
                            canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                        } else {
                            canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                        }

                        val step = this.size.toFloat() / totalFrameForTransition
                        var indexCurrent = ((indexFrame - indexFrameStartTransition) * step).toInt()
                        if (indexCurrent < 0) indexCurrent = 0
                        if (indexCurrent > this.size - 1) indexCurrent = this.size - 1

                        val bitmap = listBitmap[indexCurrent]
                        matrix.reset()

                        val x = (canvasTransition!!.width / 2f - bitmap.width / 2f)
                        val y = (canvasTransition!!.height / 2f - bitmap.height / 2f)
                        matrix.setTranslate(x, y)
                        val scale = (canvasTransition!!.width.toFloat() / bitmap.width).coerceAtLeast(canvasTransition!!.height.toFloat() / bitmap.height)
                        matrix.postScale(scale, scale, x + bitmap.width / 2f, y + bitmap.height / 2f)
                        // paintModeDraw decides how the overlay frame blends with the base photo
                        // already on the canvas.
                        paint.xfermode = PorterDuffXfermode(itemPhoto.itemPhotoData.itemDataTransition!!.paintModeDraw)
                        canvasTransition!!.drawBitmap(listBitmap[indexCurrent], matrix, paint)
                        paint.xfermode = null
                    }
                }
            }
        }
    }
}
