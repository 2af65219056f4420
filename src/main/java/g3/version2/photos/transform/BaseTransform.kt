package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import kotlin.math.min

import g3.version2.photos.ItemPhoto
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * Base of the photo transforms (in, out, combo and the combo presets). Holds each photo's object
 * data by photo id and the matrix helpers the presets share.
 */
open class BaseTransform : BaseCalculatorAnimation() {

    val hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto> = HashMap()

    /**
     * Keeps this photo's object data of the class its transform needs: an entry of that class is
     * kept (and built again when the drawn bitmap changed), any other is replaced, and a transform
     * that needs none drops the entry.
     */
    fun initObjectData(itemPhoto: ItemPhoto, isBitmapDrawChange: Boolean, type: Class<out BaseObjectTransformPhoto>?) {
        val id = itemPhoto.itemPhotoData.idItemPhoto
        if (type == null) {
            hashMapObjectPhotosData.remove(id)
            return
        }
        val current = hashMapObjectPhotosData[id]
        if (current != null && current.javaClass == type) {
            if (isBitmapDrawChange) current.init(itemPhoto)
            return
        }
        hashMapObjectPhotosData[id] = type.newInstance().apply { init(itemPhoto) }
    }

    /** Eased progress 0..1 of indexFrame through [frameStart, frameStart + totalFrame]. */
    fun progress(indexFrame: Int, frameStart: Int, totalFrame: Int, ease: Ease?): Float {
        if (totalFrame <= 0) return 1f
        val linear = ((indexFrame - frameStart) / totalFrame.toFloat()).coerceIn(0f, 1f)
        return EasingInterpolator(ease ?: Ease.LINEAR).getInterpolation(linear)
    }

    /**
     * The bitmap fitted and centred in the canvas, then scaled (scaleX, scaleY times the fit),
     * rotated by degrees about its centre and moved by (dx, dy) canvas pixels.
     */
    fun fitMatrix(
        bitmap: Bitmap, canvas: Canvas, scaleX: Float = 1f, scaleY: Float = scaleX,
        degrees: Float = 0f, dx: Float = 0f, dy: Float = 0f
    ): Matrix {
        val fit = min(canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height)
        val point = moveNone(bitmap, canvas)
        val cx = point.x + bitmap.width / 2f
        val cy = point.y + bitmap.height / 2f
        return Matrix().apply {
            setTranslate(point.x, point.y)
            postScale(fit * scaleX, fit * scaleY, cx, cy)
            postRotate(degrees, cx, cy)
            postTranslate(dx, dy)
        }
    }

    /** fitMatrix turned in 3D about the centre: rotateX tips it forward, rotateY turns it sideways. */
    fun turnMatrix(bitmap: Bitmap, canvas: Canvas, rotateX: Float, rotateY: Float, scale: Float = 1f): Matrix {
        val matrix = fitMatrix(bitmap, canvas, scale)
        val camera = Camera()
        val turn = Matrix()
        camera.rotateX(rotateX)
        camera.rotateY(rotateY)
        camera.getMatrix(turn)
        turn.preTranslate(-canvas.width / 2f, -canvas.height / 2f)
        turn.postTranslate(canvas.width / 2f, canvas.height / 2f)
        matrix.postConcat(turn)
        return matrix
    }

    /**
     * A canvas-sized bitmap of the fitted photo cut into count bands (columns when columns is true,
     * else rows), band i drawn shifted by offsets(i) across the bands' direction.
     */
    fun bitmapInBands(bitmap: Bitmap, canvas: Canvas, count: Int, columns: Boolean, offsets: (Int) -> Float): Bitmap {
        val result = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val canvasResult = Canvas(result)
        val matrix = fitMatrix(bitmap, canvas)
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        for (i in 0 until count) {
            canvasResult.save()
            if (columns) {
                canvasResult.clipRect(w * i / count, 0f, w * (i + 1) / count, h)
                canvasResult.translate(0f, offsets(i))
            } else {
                canvasResult.clipRect(0f, h * i / count, w, h * (i + 1) / count)
                canvasResult.translate(offsets(i), 0f)
            }
            canvasResult.drawBitmap(bitmap, matrix, null)
            canvasResult.restore()
        }
        return result
    }

    /** On a circle about the centre whose radius shrinks to 0, starting at angle start. */
    fun waltz(bitmap: Bitmap, canvas: Canvas, p: Float, direction: Float, start: Float): Matrix {
        val radius = canvas.width * 0.4f * (1f - p)
        val angle = Math.toRadians((start + direction * 360f * p).toDouble())
        return fitMatrix(
            bitmap, canvas, 0.6f + 0.4f * p, degrees = direction * 360f * (1f - p),
            dx = radius * kotlin.math.sin(angle).toFloat(), dy = -radius * kotlin.math.cos(angle).toFloat()
        )
    }

    /** Along a wave from the side (side -1 left, 1 right) to the centre, tilted with its slope. */
    fun coaster(bitmap: Bitmap, canvas: Canvas, p: Float, side: Float): Matrix {
        val x = side * canvas.width * (1f - p)
        val wave = 2 * Math.PI * (1f - p)
        val y = canvas.height * 0.15f * kotlin.math.sin(wave).toFloat()
        val slope = Math.toDegrees(kotlin.math.atan(kotlin.math.cos(wave) * 0.15 * canvas.height / canvas.width * 2 * Math.PI)).toFloat()
        return fitMatrix(bitmap, canvas, degrees = -side * slope, dx = x, dy = y)
    }

    /** Moves the top half of the frame up by gap and the bottom half down by it. */
    fun shiftHalves(frame: Bitmap, gap: Float): Bitmap {
        val result = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val canvasResult = Canvas(result)
        val half = frame.height / 2
        canvasResult.drawBitmap(frame, android.graphics.Rect(0, 0, frame.width, half), android.graphics.RectF(0f, -gap, frame.width.toFloat(), half - gap), null)
        canvasResult.drawBitmap(frame, android.graphics.Rect(0, half, frame.width, frame.height), android.graphics.RectF(0f, half + gap, frame.width.toFloat(), frame.height + gap), null)
        return result
    }
}
