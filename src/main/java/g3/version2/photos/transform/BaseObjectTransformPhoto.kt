/*
 * Base for photo transforms: subclasses must implement init for an ItemPhoto, while the sticker
 * init does nothing by default. The helpers build 3×3 grids of the photo and its mirrored copies,
 * centre a bitmap while recording the offset, reset the shared path and wipe a canvas.
 * pointCurrent, path and canvasAnim are state shared with subclasses.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.videoeditor.Video
import g3.videoeditor.sticker.ItemSticker

abstract class BaseObjectTransformPhoto {
    protected var pointCurrent: PointF? = null
    protected var path: Path? = null
    var canvasAnim: Canvas? = null

    abstract fun init(itemPhoto: ItemPhoto)

    open fun init(itemSticker: ItemSticker?) {

    }

    // Surrounds the photo with mirrored copies on a canvas three times the video size.
    fun makeBitmap9(itemPhoto: ItemPhoto): Bitmap? {
        // Returns null when there is no bitmapDraw. The output is three times the video size, but
        // the tiles are placed by bitmapDraw's size, so they fill it exactly only when bitmapDraw
        // matches the video size.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return null
        val bitmap = Bitmap.createBitmap(
            Video.widthHeightVideo.width * 3,
            Video.widthHeightVideo.height * 3,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        Paint().isAntiAlias = true
        val matrixFlipX = Matrix()
        matrixFlipX.preScale(-1f, 1f)
        val bitmapFlipX = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipX, false)
        val matrixFlipY = Matrix()
        matrixFlipY.preScale(1f, -1f)
        val bitmapFlipY = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipY, false)
        val matrixFlipXY = Matrix()
        matrixFlipXY.preScale(-1f, -1f)
        val bitmapFlipXY = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipXY, false)
        // Corners are flipped both ways, the top and bottom middles vertically, and the left and
        // right middles horizontally, so each neighbour mirrors the centre across their shared
        // edge. Outer tiles sit 2 px toward the centre so they overlap it and leave no gap.
        canvas.drawBitmap(bitmapFlipXY, 2f, 2f, null)
        canvas.drawBitmap(bitmapFlipXY, bitmapDraw.width * 2f - 2f, 2f, null)
        canvas.drawBitmap(bitmapFlipY, bitmapDraw.width.toFloat(), 2f, null)
        canvas.drawBitmap(bitmapFlipXY, 2f, bitmapDraw.height * 2f - 2f, null)
        canvas.drawBitmap(bitmapFlipXY, bitmapDraw.width * 2f - 2f, bitmapDraw.height * 2f - 2f, null)
        canvas.drawBitmap(bitmapFlipY, bitmapDraw.width.toFloat(), bitmapDraw.height * 2f - 2f, null)
        canvas.drawBitmap(bitmapFlipX, 2f, bitmapDraw.height.toFloat(), null)
        canvas.drawBitmap(bitmapFlipX, bitmapDraw.width * 2f - 2f, bitmapDraw.height.toFloat(), null)
        // Drawn last so it covers the 2 px overlaps from its neighbours.
        canvas.drawBitmap(bitmapDraw, bitmapDraw.width.toFloat(), bitmapDraw.height.toFloat(), null)
        return bitmap
    }

    // Same grid as makeBitmap9 with a different arrangement of mirrored copies.
    fun makeBitmap9Type2(itemPhoto: ItemPhoto): Bitmap? {
        val bitmapDraw = itemPhoto.bitmapDraw ?: return null
        val bitmap = Bitmap.createBitmap(
            Video.widthHeightVideo.width * 3,
            Video.widthHeightVideo.height * 3,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        Paint().isAntiAlias = true
        val matrixFlipX = Matrix()
        matrixFlipX.preScale(-1f, 1f)
        val bitmapFlipX = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipX, false)
        val matrixFlipY = Matrix()
        matrixFlipY.preScale(1f, -1f)
        val bitmapFlipY = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipY, false)
        val matrixFlipXY = Matrix()
        matrixFlipXY.preScale(-1f, -1f)
        val bitmapFlipXY = Bitmap.createBitmap(bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height, matrixFlipXY, false)
        // The top and bottom rows hold the upright photo with horizontal mirrors at the corners,
        // and the middle row holds the vertical flips.
        canvas.drawBitmap(bitmapFlipX, 2f, 2f, null)
        canvas.drawBitmap(bitmapFlipX, bitmapDraw.width * 2f - 2f, 2f, null)
        canvas.drawBitmap(bitmapDraw, bitmapDraw.width.toFloat(), 2f, null)
        canvas.drawBitmap(bitmapFlipX, 2f, bitmapDraw.height * 2f - 2f, null)
        canvas.drawBitmap(bitmapFlipX, bitmapDraw.width * 2f - 2f, bitmapDraw.height * 2f - 2f, null)
        canvas.drawBitmap(bitmapDraw, bitmapDraw.width.toFloat(), bitmapDraw.height * 2f - 2f, null)
        canvas.drawBitmap(bitmapFlipXY, 2f, bitmapDraw.height.toFloat(), null)
        canvas.drawBitmap(bitmapFlipXY, bitmapDraw.width * 2f - 2f, bitmapDraw.height.toFloat(), null)
        // The vertically flipped centre is drawn last, for the same overlap reason.
        canvas.drawBitmap(bitmapFlipY, bitmapDraw.width.toFloat(), bitmapDraw.height.toFloat(), null)
        return bitmap
    }

    open fun moveNone(bitmap: Bitmap, canvas: Canvas): PointF {
        val x = canvas.width / 2f - bitmap.width / 2f
        val y = canvas.height / 2f - bitmap.height / 2f
        val pointF = PointF(x, y)
        // Unlike the calculator version, this one records the centred offset in pointCurrent.
        pointCurrent = pointF
        return pointF
    }

    fun getPath1(): Path? {
        // Clears the path's contours and returns the same instance, or null if no path was
        // assigned.
        path?.reset()
        return path
    }

    fun clearCanvas(canvasAnim: Canvas?) {
        // CLEAR mode makes every pixel transparent; a null canvas is ignored.
        canvasAnim?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }



}
