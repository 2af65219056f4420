/*
 * Works out, frame by frame, how a photo enters: where it sits, how it is scaled and turned, and
 * how opaque it is. initDataTransformPhoto stores an ObjectDataTransformCommon under the photo's
 * id for the ten move types. getMatrix reads that object back on each frame to adjust the start
 * and end of the move; without it, the moves use their raw points. getMatrix begins from the
 * fitted, centred resting state and lets one when branch change some of position, scale, vertical
 * scale, angle, pivot and alpha. It reports alpha and any replacement bitmap through its
 * callbacks, then builds translate, scale and rotate in that order.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin

/**
 * Per-frame geometry and alpha for a photo's entry, the mirror of TransformOut: every entry ends
 * with the photo fitted in the middle of the canvas.
 */
object TransformIn : BaseTransform() {

    /** The moves keep their start and end points in an ObjectDataTransformCommon. */
    fun initDataTransformPhoto(itemPhoto: ItemPhoto, isBitmapDrawChange: Boolean) {
        // Exactly the ten types that call moveFrom in getMatrix get ObjectDataTransformCommon, and
        // every other type passes null to initObjectData. Keep this list in step with the moveFrom
        // branches, since only they read the stored object back.
        val type = when (itemPhoto.itemPhotoData.typeTransformIn) {
            TypeTransformIn.MOVE_LEFT_TO_RIGHT, TypeTransformIn.MOVE_RIGHT_TO_LEFT,
            TypeTransformIn.MOVE_TOP_TO_BOTTOM, TypeTransformIn.MOVE_BOTTOM_TO_TOP,
            TypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM, TypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            TypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP, TypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM,
            TypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN, TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT ->
                ObjectDataTransformCommon::class.java
            else -> null
        }
        initObjectData(itemPhoto, isBitmapDrawChange, type)
    }

    /**
     * The matrix for one frame of the entry; alpha goes to onAlpha. A replacement bitmap (PUZZLE)
     * goes to onBitmapChange, which gets null for the others.
     */
    fun getMatrix(
        typeTransformIn: TypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((v: Int) -> Unit)? = null,
        onBitmapChange: (Bitmap?) -> Unit
    ): Matrix = Matrix().also { matrix ->
        val fit = min(canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height)
        // moveNone's result is the resting translation of the unscaled bitmap. SPIN_UP, SLIDE and
        // SHAKE_DOWN set mPoint by hand and reach it again at p = 1.
        val centre = moveNone(bitmap, canvas)
        var mPoint = centre
        var scale = fit
        // Null means uniform scaling; once it is set, scale drives only the x axis.
        var scaleY: Float? = null
        var degrees = 0F
        var alpha = 255
        // Where the turn is made, relative to the photo's size: (0.5, 0.5) is its centre.
        var pivot = PointF(0.5f, 0.5f)
        // Set only by PUZZLE; when it is non-null the matrix is left as identity.
        var bitmapChange: Bitmap? = null
        // Used by move and rotate, while progress takes ease directly; a null ease means
        // Ease.LINEAR here.
        val interpolator = EasingInterpolator(ease ?: Ease.LINEAR)
        val p = progress(indexFrame, frameStart, totalFrame, ease)
        // Half the room the fitted photo leaves, so a move starts just outside the canvas.
        val outX = canvas.width / 2F + bitmap.width * fit / 2F
        val outY = canvas.height / 2F + bitmap.height * fit / 2F
        val id = itemPhoto?.itemPhotoData?.idItemPhoto
        // Null when there is no itemPhoto, no entry under its id, or an entry of another class;
        // moveFrom then runs from centre + (dx, dy) straight to centre.
        val objectTemp = hashMapObjectPhotosData[id] as? ObjectDataTransformCommon

        fun moveFrom(dx: Float, dy: Float) {
            val start = objectTemp?.makePointStart(centre.x + dx, centre.y + dy) ?: PointF(centre.x + dx, centre.y + dy)
            val end = objectTemp?.makePointEnd(centre.x, centre.y) ?: centre
            // For example, MOVE_LEFT_TO_RIGHT starts at (centre.x - outX, centre.y), and move
            // interpolates from there to the end point through interpolator.
            mPoint = move(indexFrame, frameStart, totalFrame, start, end, interpolator)
        }

        when (typeTransformIn) {
            TypeTransformIn.MOVE_LEFT_TO_RIGHT -> moveFrom(-outX, 0F)
            TypeTransformIn.MOVE_RIGHT_TO_LEFT -> moveFrom(outX, 0F)
            TypeTransformIn.MOVE_TOP_TO_BOTTOM -> moveFrom(0F, -outY)
            TypeTransformIn.MOVE_BOTTOM_TO_TOP -> moveFrom(0F, outY)
            TypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM -> moveFrom(-outX, -outY)
            TypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP -> moveFrom(outX, outY)
            TypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP -> moveFrom(-outX, outY)
            TypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM -> moveFrom(outX, -outY)
            // Scale grows from 0 to fit and alpha from 0 to 255 over the same frames as the move.
            TypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> {
                moveFrom(-outX, 0F)
                scale = scale(indexFrame, frameStart, totalFrame, 0F, fit)
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                moveFrom(outX, 0F)
                // Scale shrinks from twice fit down to fit while the photo slides in from +outX
                // and fades in.
                scale = scale(indexFrame, frameStart, totalFrame, fit * 2, fit)
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            TypeTransformIn.FADE_IN -> alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            TypeTransformIn.ZOOM_IN -> scale = fit * p
            // 0.8 fit at p = 0, 0.9 fit at p = 0.5, fit at p = 1.
            TypeTransformIn.MINI_ZOOM_IN -> scale = fit * (0.8F + 0.2F * p)
            TypeTransformIn.ZOOM_OUT -> {
                scale = fit * (2F - p)
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            // scale keeps fit for x while y grows from 0, so only the height opens out;
            // ZOOM_IN_HORIZONTAL is the reverse, with scaleY pinned to fit.
            TypeTransformIn.ZOOM_IN_VERTICAL -> scaleY = fit * p
            TypeTransformIn.ZOOM_IN_HORIZONTAL -> {
                scaleY = fit
                scale = fit * p
            }
            TypeTransformIn.ZOOM_OUT_VERTICAL -> {
                scaleY = fit * (2F - p)
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            TypeTransformIn.ZOOM_OUT_HORIZONTAL -> {
                scaleY = fit
                scale = fit * (2F - p)
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            TypeTransformIn.ROTATE_IN -> {
                // Scale follows p, while the angle runs from -360 to 0 through interpolator;
                // ROTATE_OUT turns from 360 instead.
                scale = fit * p
                degrees = rotate(indexFrame, frameStart, totalFrame, -360F, 0F, interpolator)
            }
            TypeTransformIn.ROTATE_OUT -> {
                scale = fit * (2F - p)
                degrees = rotate(indexFrame, frameStart, totalFrame, 360F, 0F, interpolator)
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            TypeTransformIn.SPIN_LEFT, TypeTransformIn.SPIN_RIGHT -> {
                val sign = if (typeTransformIn == TypeTransformIn.SPIN_LEFT) -1F else 1F
                // SPIN_LEFT starts at -180 degrees and SPIN_RIGHT at 180, both reaching 0 at p =
                // 1; for example, SPIN_LEFT is at -90 when p = 0.5.
                degrees = sign * 180F * (1F - p)
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            TypeTransformIn.SPIN_UP_1, TypeTransformIn.SPIN_UP_2 -> {
                // Rises from below while turning a half turn into place.
                val sign = if (typeTransformIn == TypeTransformIn.SPIN_UP_1) -1F else 1F
                // Starts outY below the resting point; there is no fade, so alpha stays 255.
                mPoint = PointF(centre.x, centre.y + outY * (1F - p))
                degrees = sign * 180F * (1F - p)
            }
            TypeTransformIn.SLIDE_UP, TypeTransformIn.SLIDE_DOWN -> {
                // A short slide with a fade, a quarter of the canvas.
                val sign = if (typeTransformIn == TypeTransformIn.SLIDE_UP) 1F else -1F
                // SLIDE_UP starts canvas.height / 4 below and SLIDE_DOWN that far above; with a
                // 1920 canvas that is 480 px at p = 0 and 240 px at p = 0.5.
                mPoint = PointF(centre.x, centre.y + sign * canvas.height / 4F * (1F - p))
                alpha = alpha(indexFrame, frameStart, totalFrame, 0F, 255F)
            }
            // sin(6πp) gives three side-to-side cycles, and the amplitude (5% of width) dies away
            // with 1 - p. With a 1080 canvas the first peak, at p = 1/12, is about 49.5 px.
            TypeTransformIn.SHAKE_DOWN -> {
                // Drops in from the top and shakes sideways as it lands.
                mPoint = PointF(
                    centre.x + canvas.width * 0.05F * (1F - p) * sin(p * 6 * Math.PI).toFloat(),
                    centre.y - outY * (1F - p)
                )
            }
            // Each swing turns about a point on the photo's edge or corner, from ±90 back to 0;
            // the sign sets the direction.
            TypeTransformIn.SWING_LEFT -> { pivot = PointF(0F, 0.5F); degrees = -90F * (1F - p) }
            TypeTransformIn.SWING_RIGHT -> { pivot = PointF(1F, 0.5F); degrees = 90F * (1F - p) }
            TypeTransformIn.SWING_TOP -> { pivot = PointF(0.5F, 0F); degrees = 90F * (1F - p) }
            TypeTransformIn.SWING_BOTTOM -> { pivot = PointF(0.5F, 1F); degrees = -90F * (1F - p) }
            TypeTransformIn.SWING_TOP_LEFT -> { pivot = PointF(0F, 0F); degrees = -90F * (1F - p) }
            TypeTransformIn.SWING_TOP_RIGHT -> { pivot = PointF(1F, 0F); degrees = 90F * (1F - p) }
            TypeTransformIn.SWING_BOTTOM_LEFT -> { pivot = PointF(0F, 1F); degrees = 90F * (1F - p) }
            TypeTransformIn.SWING_BOTTOM_RIGHT -> { pivot = PointF(1F, 1F); degrees = -90F * (1F - p) }
            TypeTransformIn.WIPER -> {
                // Swings about the bottom middle like a wiper, past upright and back.
                pivot = PointF(0.5F, 1F)
                // Worked values: -90 at p = 0, -45 + 20 = -25 at p = 0.5, and 0 at p = 1.
                degrees = -90F * (1F - p) + 20F * sin(p * Math.PI).toFloat()
            }
            // Band i starts moving at p = i / 6 and lands at p = 0.5 + i / 6, so band 0 is done at
            // 0.5 and band 3 at 1. Even bands start canvas.height off one way and odd bands the
            // other.
            TypeTransformIn.PUZZLE -> {
                // Four columns come in, one after another, from above and below in turn.
                bitmapChange = bitmapInBands(bitmap, canvas, 4, true) { i ->
                    val local = ((p * 2F) - i / 3F).coerceIn(0F, 1F)
                    (if (i % 2 == 0) -canvas.height else canvas.height) * (1F - local)
                }
            }
            else -> {}
        }
        // Both callbacks run on every frame before the early return, so callers get null on
        // non-PUZZLE frames and get alpha even when the matrix goes unused.
        onBitmapChange(bitmapChange)
        onAlpha?.invoke(alpha)
        if (bitmapChange != null) return@also
        matrix.setTranslate(mPoint.x, mPoint.y)
        // Scaling about the bitmap's centre at mPoint keeps that point fixed, so any scale leaves
        // the photo's middle where mPoint put it.
        matrix.postScale(scale, scaleY ?: scale, mPoint.x + bitmap.width / 2F, mPoint.y + bitmap.height / 2F)
        // The pivot is on the fitted photo as it is drawn.
        val left = mPoint.x + bitmap.width / 2F - abs(bitmap.width * scale) / 2F
        // left and top form the scaled photo's top-left corner; the pivot is added as a fraction
        // of the scaled size.
        val top = mPoint.y + bitmap.height / 2F - abs(bitmap.height * (scaleY ?: scale)) / 2F
        // For example, SWING_BOTTOM_RIGHT's (1, 1) gives the bottom-right corner and the default
        // (0.5, 0.5) gives the middle.
        matrix.postRotate(degrees, left + pivot.x * bitmap.width * scale, top + pivot.y * bitmap.height * (scaleY ?: scale))
    }
}
