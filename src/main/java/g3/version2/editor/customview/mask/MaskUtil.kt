/*
 * Builds the shape masks for an image editor. Each shape function returns a Path whose size comes
 * from the mask dimensions, and drawMask and drawMaskWithOriginSize choose the shape by TypeMask.
 * drawMaskWithOriginSize also turns the shape into a bitmap. The inward mask fills the shape in
 * opaque black on a mask-sized bitmap, with optional blur. The outward mask places that bitmap
 * with the matrix onto a view-sized canvas, then keeps black only outside the shape. The object
 * holds no fields, so each call creates its own paths and bitmaps.
 */
package g3.version2.editor.customview.mask

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import g3.version2.editor.customview.mask.MaskView.TypeInvert
import g3.version2.editor.customview.mask.MaskView.TypeInvert.OUTWARD
import g3.version2.editor.customview.mask.MaskView.TypeMask
import g3.version2.editor.customview.mask.MaskView.TypeMask.CIRCLE
import g3.version2.editor.customview.mask.MaskView.TypeMask.FILM
import g3.version2.editor.customview.mask.MaskView.TypeMask.HEART
import g3.version2.editor.customview.mask.MaskView.TypeMask.NONE
import g3.version2.editor.customview.mask.MaskView.TypeMask.POLYGON
import g3.version2.editor.customview.mask.MaskView.TypeMask.RECTANGLE
import g3.version2.editor.customview.mask.MaskView.TypeMask.SPLIT
import g3.version2.editor.customview.mask.MaskView.TypeMask.STAR
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object MaskUtil {
    /**
     * Clears the canvas to transparent and returns the chosen shape path in mask coordinates.
     * Nothing is drawn onto the canvas here. With a null canvas or NONE the result is the empty
     * Path created below.
     */
    fun drawMask(canvas: Canvas?, mWidthView: Int, mHeightView: Int, mWidthMask: Int, mHeightMask: Int, mTypeDraw: TypeMask, variabilityBorder: Int, variabilityStar: Int, minStar: Int, variabilityEdge: Int, minEdge: Int, variabilityBlur: Int, mModeInvert: TypeInvert, matrixOrigin: Matrix): Path  {
        var pathDraw = Path()
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isDither = true
            paint.isFilterBitmap = true

            if (mTypeDraw != NONE) {
                pathDraw = when (mTypeDraw) {
                    SPLIT -> {
                        // SPLIT and FILM use a plain centered box offset by a quarter and sized by
                        // a half. For example, a 400x300 mask gives a rect from (100,75) to
                        // (300,225) with sharp corners.
                        setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, 0)
                    }
                    FILM -> {
                        setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, 0)
                    }
                    CIRCLE -> {
                        // The circle uses the same centered box, so a non-square mask yields an
                        // ellipse inscribed in it.
                        setCircle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f)
                    }
                    RECTANGLE -> {
                        // variabilityBorder is a percentage of half the rect height. For example,
                        // a height of 150 with border 40 gives a corner radius of 75 * 0.4 = 30.
                        setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, variabilityBorder)
                    }
                    HEART -> {
                        // The box starts at one eighth and spans three quarters, which leaves one
                        // eighth on each side, so the heart is centered.
                        setHeart(mWidthMask * 1f / 8f, mHeightMask * 1f / 8f, mWidthMask * 0.75f, mHeightMask * 0.75f)
                    }
                    STAR -> {
                        // The star is centered, with outer radius width / 2.5 and inner radius
                        // height / 5. For example, a 400x300 mask gives 160 and 60; the point
                        // count is minStar + variabilityStar.
                        setStar(mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, mWidthMask * 1f / 2.5f, mHeightMask * 1f / 5f, minStar + variabilityStar)
                    }
                    POLYGON -> {
                        // The polygon radius comes from the width alone, so 400 gives about 133.3
                        // for any height.
                        setPolygon(mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, mWidthMask * 1f / 3f, variabilityEdge + minEdge)
                    }
                    else -> {
                        setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, 0)
                    }
                }
            }
        }
        return pathDraw
    }

    /**
     * Draws the mask at view resolution first, then scales it to the origin bitmap. For NONE the
     * returned bitmap is fully transparent at the origin size.
     */
    fun drawMaskWithOriginSize(bmOrigin: Bitmap, mWidthView: Int, mHeightView: Int, mWidthMask: Int, mHeightMask: Int, mTypeDraw: TypeMask, variabilityBorder: Int, variabilityStar: Int, minStar: Int, variabilityEdge: Int, minEdge: Int, variabilityBlur: Int, mModeInvert: TypeInvert, matrixOrigin: Matrix): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true

        val tempBitmap = Bitmap.createBitmap(mWidthView, mHeightView, Bitmap.Config.ARGB_8888)
        val tempCanvas = Canvas(tempBitmap)
        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (mTypeDraw != NONE) {
            // This shape selection repeats the one in drawMask. Keep the sizes identical in both,
            // or the returned path and the exported bitmap will no longer line up.
            val pathDraw = when (mTypeDraw) {
                SPLIT -> {
                    setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, 0)
                }
                FILM -> {
                    setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, 0)
                }
                CIRCLE -> {
                    setCircle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f)
                }
                RECTANGLE -> {
                    setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, variabilityBorder)
                }
                HEART -> {
                    setHeart(mWidthMask * 1f / 8f, mHeightMask * 1f / 8f, mWidthMask * 0.75f, mHeightMask * 0.75f)
                }
                STAR -> {
                    setStar(mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, mWidthMask * 1f / 2.5f, mHeightMask * 1f / 5f, minStar + variabilityStar)
                }
                POLYGON -> {
                    setPolygon(mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, mWidthMask * 1f / 3f, variabilityEdge + minEdge)
                }
                else -> {
                    setRectangle(mWidthMask * 1f / 4f, mHeightMask * 1f / 4f, mWidthMask * 1f / 2f, mHeightMask * 1f / 2f, 0)
                }
            }

            // The outward mask is already view-sized and transformed; the inward one is mask-sized and placed with the matrix
            if (mModeInvert == OUTWARD) {
                tempCanvas.drawBitmap(
                    createMaskOut(mWidthView, mHeightView, mWidthMask, mHeightMask, variabilityBlur, pathDraw, BlurMaskFilter.Blur.NORMAL, matrixOrigin),
                    0f, 0f, paint
                )
            } else {
                tempCanvas.drawBitmap(
                    createMaskIn(mWidthMask, mHeightMask, variabilityBlur, pathDraw, BlurMaskFilter.Blur.NORMAL),
                    matrixOrigin, paint
                )
            }
        }

        val finalBitmap = Bitmap.createBitmap(bmOrigin.width, bmOrigin.height, Bitmap.Config.ARGB_8888)
        // The ratio comes from the widths only and is applied to both axes. The mask covers the
        // origin height exactly only when view and origin share an aspect ratio. For example, a
        // 1080-wide view and a 4320-wide origin give a ratio of 4.
        val ratio = bmOrigin.width * 1f / (tempBitmap.width * 1f)
        val finalCanvas = Canvas(finalBitmap)
        val matrix = Matrix()
        matrix.setScale(ratio, ratio)
        finalCanvas.drawBitmap(tempBitmap, matrix, paint)
        return finalBitmap
    }

    /**
     * Returns a mask-sized bitmap with the shape in opaque black and the rest transparent. The
     * alpha channel is what carries the mask.
     */
    fun createMaskIn(mWidthMask: Int, mHeightMask: Int, variabilityBlur: Int, pathDraw: Path, style: BlurMaskFilter.Blur): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        val maskBitmap = Bitmap.createBitmap(mWidthMask, mHeightMask, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(maskBitmap)
        // The blur radius is variabilityBlur percent of 30% of the shorter side. For example, a
        // 400x300 mask with blur 50 gives 0.5 * 0.3 * 300 = 45 px.
        val percent = variabilityBlur / 100f * 0.3f * if (mWidthMask > mHeightMask) {
            mHeightMask
        } else {
            mWidthMask
        }
        // Values of 0 and 1 skip the filter, so the edge stays hard.
        if (variabilityBlur > 1) {
            paint.maskFilter = BlurMaskFilter(percent, style)
        }
        canvas.drawPath(pathDraw, paint)
        return maskBitmap
    }

    /**
     * Returns a view-sized inverse of the inward mask, already placed by matrixOrigin.
     */
    fun createMaskOut(mWidthView: Int, mHeightView: Int, mWidthMask: Int, mHeightMask: Int, variabilityBlur: Int, pathDraw: Path, style: BlurMaskFilter.Blur, matrixOrigin: Matrix): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true
        val maskBitmap = Bitmap.createBitmap(mWidthView, mHeightView, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(maskBitmap)
        canvas.drawBitmap(
            createMaskIn(mWidthMask, mHeightMask, variabilityBlur, pathDraw, style),
            matrixOrigin, paint
        )
        // SRC_OUT keeps the source scaled by one minus the destination alpha. The solid black
        // source therefore survives only where the placed shape is transparent, and a blurred edge
        // inverts into a soft gradient.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        canvas.drawBitmap(createBitmapBlack(mWidthView, mHeightView), 0f, 0f, paint)
        paint.xfermode = null
        return maskBitmap
    }

    /**
     * Fully opaque black bitmap that acts as the source layer for the SRC_OUT inversion.
     */
    fun createBitmapBlack(width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        return bitmap
    }

    /**
     * borderRound 0 gives sharp corners and 100 gives a radius of half the height, which fully
     * rounds the short ends when height is the shorter side.
     */
    fun setRectangle(startX: Float, startY: Float, widthHeart: Float, heightHeart: Float, borderRound: Int): Path {
        val pathHeart = Path()
        val rect = RectF(startX, startY, startX + widthHeart, startY + heightHeart)
        val newRadius = heightHeart / 2f * borderRound / 100f
        // Eight values give the x and y radius for each of the four corners, all set equal here.
        val corners = floatArrayOf(
            newRadius, newRadius, newRadius, newRadius, newRadius, newRadius,
            newRadius, newRadius
        )
        pathHeart.addRoundRect(rect, corners, Path.Direction.CW)
        return pathHeart
    }

    /**
     * Places numOfPt vertices evenly on a circle around (x,y), starting at angle 0, directly right
     * of center. Because screen y grows downward, the points run clockwise.
     */
    fun setPolygon(x: Float, y: Float, radius: Float, numOfPt: Int): Path {
        val deltaAngleInDegree = 360.0
        val deltaAngleInRadian: Double = 2 * PI / numOfPt
        val startAngleInDegree = 0.0
        val path = Path()
        path.reset()
        // startAngleInDegree is converted to radians by multiplying by 2π and dividing by 360.
        // Since it is 0, this offset adds nothing; changing it rotates the shape.
        var currentAngle =
            startAngleInDegree * (PI * 2) / deltaAngleInDegree
        path.moveTo(
            (x + radius * cos(currentAngle)).toFloat(), (
                    y + radius * sin(currentAngle)).toFloat()
        )
        // For example, numOfPt 6 gives 60° steps with vertices at 0°, 60°, up to 300°, and close
        // joins the last vertex back to the first. A count of 1 leaves a single point and 2 gives
        // a line.
        for (i in 1 until numOfPt) {
            currentAngle = startAngleInDegree * (PI * 2) / deltaAngleInDegree + i * deltaAngleInRadian
            path.lineTo(
                (x + radius * cos(currentAngle)).toFloat(), (
                        y + radius * sin(currentAngle)).toFloat()
            )
        }
        path.close()
        return path
    }

    // Alternates between outer and inner radius, the inner points sitting half a step between the outer ones
    fun setStar(x: Float, y: Float, radius: Float, innerRadius: Float, numOfPt: Int): Path {
        val deltaAngleInDegree = 360.0
        // For example, numOfPt 5 gives 72° steps, so outer points sit at 0°, 72° and so on, and
        // inner points at 36°, 108° and so on. That makes 2 * numOfPt vertices in all.
        val deltaAngleInRadian: Double = 2 * PI / numOfPt
        val startAngleInDegree = 0.0
        val path = Path()
        path.reset()

        var currentAngle = startAngleInDegree * (PI * 2) / deltaAngleInDegree
        path.moveTo(
            (x + radius * cos(currentAngle)).toFloat(),
            (y + radius * sin(currentAngle)).toFloat()
        )
        currentAngle =
            startAngleInDegree * (PI * 2) / deltaAngleInDegree + deltaAngleInRadian / 2
        path.lineTo((
                x + innerRadius * cos(currentAngle)).toFloat(), (
                y + innerRadius * sin(currentAngle)).toFloat()
        )
        // Each pass adds one outer tip and the inner point that follows it. The first pair was
        // drawn before the loop, so it starts at 1.
        for (i in 1 until numOfPt) {
            currentAngle = startAngleInDegree * (PI * 2) / deltaAngleInDegree + i * deltaAngleInRadian
            path.lineTo(
                (x + radius * cos(currentAngle)).toFloat(),
                (y + radius * sin(currentAngle)).toFloat()
            )
            currentAngle =
                startAngleInDegree * (PI * 2) / deltaAngleInDegree + i * deltaAngleInRadian + deltaAngleInRadian / 2
            path.lineTo(
                (x + innerRadius * cos(currentAngle)).toFloat(),
                (y + innerRadius * sin(currentAngle)).toFloat()
            )
        }
        path.close()
        return path
    }

    /**
     * Traces a heart in its bounding box from the top notch at one fifth height. The path runs
     * down the left lobe to the bottom tip and back up the right lobe to the notch. The control
     * fractions mirror around the vertical center (5/14 vs 9/14, 1/28 vs 27/28), so the shape is
     * symmetric. The path ends at its start point without close, and filling still treats it as
     * closed.
     */
    fun setHeart(x: Float, y: Float, widthHeart: Float, heightHeart: Float): Path {
        val pathHeart = Path()
        pathHeart.moveTo((x + widthHeart / 2), (y + heightHeart / 5))
        pathHeart.cubicTo((x + widthHeart * 5 / 14), y + 0, x + 0, (y + heightHeart / 15), (x + widthHeart / 28), (y + heightHeart * 2 / 5))
        pathHeart.cubicTo((x + widthHeart / 14), (y + heightHeart * 2 / 3), (x + widthHeart * 3 / 7), (y + heightHeart * 5 / 6), (x + widthHeart / 2), (y + heightHeart))
        pathHeart.cubicTo((x + widthHeart * 4 / 7), (y + heightHeart * 5 / 6), (x + widthHeart * 13 / 14), (y + heightHeart * 2 / 3), (x + widthHeart * 27 / 28), (y + heightHeart * 2 / 5))
        pathHeart.cubicTo((x + widthHeart), y + (heightHeart / 15), (x + widthHeart * 9 / 14), y, (x + widthHeart / 2), (y + heightHeart / 5))
        return pathHeart
    }

    /**
     * The oval is inscribed in the given box, so it is a true circle only when width equals
     * height.
     */
    fun setCircle(startX: Float, startY: Float, widthHeart: Float, heightHeart: Float): Path {
        val pathCircle = Path()
        val ovalCircle = RectF(startX, startY, startX + widthHeart, startY + heightHeart)
        pathCircle.addOval(ovalCircle, Path.Direction.CW)
        return pathCircle
    }

}
