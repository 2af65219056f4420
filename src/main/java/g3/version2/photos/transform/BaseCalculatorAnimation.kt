/*
 * Computes per-frame animation values (position, scale, rotation, alpha and skew) from a frame
 * index, a start frame and a frame count. The eased variants map the elapsed fraction to a
 * distance along an android.graphics.Path and read the point at that distance with PathMeasure.
 * Scalar values reuse this by tracing a diagonal from (start,start) to (end,end) and taking x. The
 * endpoint overloads build a one-segment path and pass it to the path overload, and the companion
 * repeats the same math statically. The plain alpha, scale and skew overloads interpolate linearly
 * with no path.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

open class BaseCalculatorAnimation {
    /**
     * Returns the top-left offset that centres the bitmap on the canvas; a canvas 1080 wide and a
     * bitmap 500 wide give x = 540 - 250 = 290. The offset is negative when the bitmap is larger
     * than the canvas.
     */
    fun moveNone(bitmap: Bitmap, canvas: Canvas): PointF {
        val x = canvas.width / 2f - bitmap.width / 2f
        val y = canvas.height / 2f - bitmap.height / 2f
        return PointF(x, y)
    }

    /**
     * Wraps the two points in a straight one-segment path, so the path overload does the easing
     * and the sampling.
     */
    fun move(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        pointStart: PointF,
        pointEnd: PointF,
        easingInterpolator: EasingInterpolator? = null
    ): PointF {
        val easingInterpolator1 = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
        val path = Path()
        path.moveTo(pointStart.x, pointStart.y)
        path.lineTo(pointEnd.x, pointEnd.y)
        return move(indexFrame, frameStart, totalFrame, path, easingInterpolator1)
    }


    fun scale(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        startScale: Float,
        endScale: Float,
        easingInterpolator: EasingInterpolator? = null
    ): Float {
        val easingInterpolator1 = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
        // A zero-length path makes PathMeasure.getPosTan return false and leave pointArr at zeros,
        // so without this return the result would be 0 instead of startScale.
        if (startScale == endScale) return startScale
        val path = Path()
        // Both coordinates carry the value, so any point on the segment has x equal to the scale
        // reached. Start 1 and end 2 give the segment (1,1) to (2,2).
        path.moveTo(startScale, startScale)
        path.lineTo(endScale, endScale)
        val pathMeasure = PathMeasure(path, false)
        val totalLength = pathMeasure.length
        val frameTimeDifference = (indexFrame - frameStart) / totalFrame.toFloat()
        val progressInterpolated = easingInterpolator1.getInterpolation(frameTimeDifference)
        // totalFrame cancels out, leaving progress × totalLength, but it must be nonzero. Example:
        // scale 1 to 2, 5 of 10 frames elapsed and an interpolation of 0.5 give a length of √2/2,
        // the point (1.5, 1.5) and a result of 1.5.
        val currentLength = totalFrame * progressInterpolated * (totalLength / totalFrame.toFloat())
        val pointArr = FloatArray(2)
        // getPosTan pins distances below 0 or above the length to the path's ends, so any progress
        // outside 0..1 holds the start or end value.
        pathMeasure.getPosTan(currentLength, pointArr, null)
        return pointArr[0]
    }

    fun rotate(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        startRotate: Float,
        endRotate: Float,
        easingInterpolator: EasingInterpolator? = null
    ): Float {
        val easingInterpolator1 = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
        val path = Path()
        // Uses the same diagonal as the eased scale; the early return avoids sampling a
        // zero-length path, which would give 0.
        if (startRotate == endRotate) return startRotate
        path.moveTo(startRotate, startRotate)
        path.lineTo(endRotate, endRotate)
        return rotate(indexFrame, frameStart, totalFrame, path, easingInterpolator1)
    }


    companion object {
        /**
         * Static form of the instance move(path): samples the point at the eased fraction of
         * elapsed frames along the path.
         */
        fun getValue(
            indexFrame: Int,
            frameStart: Int,
            totalFrame: Int,
            path: Path,
            easingInterpolator: EasingInterpolator? = null
        ): PointF {
            val easingInterpolator1 = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
            val pathMeasure = PathMeasure(path, false)
            val totalLength = pathMeasure.length
            val frameTimeDifference = (indexFrame - frameStart) / totalFrame.toFloat()
            val progressInterpolated = easingInterpolator1.getInterpolation(frameTimeDifference)
            val currentLength =
                totalFrame * progressInterpolated * (totalLength / totalFrame.toFloat())
            val pointArr = FloatArray(2)
            pathMeasure.getPosTan(currentLength, pointArr, null)
            return PointF(pointArr[0], pointArr[1])
        }

        /**
         * Works like getValue, but the frame bounds are Float, so fractional start frames and
         * spans are kept.
         */
        private fun getValueFloat(
            indexFrame: Int,
            frameStart: Float,
            totalFrame: Float,
            path: Path,
            easingInterpolator: EasingInterpolator? = null
        ): PointF {
            val easingInterpolator1 = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
            val pathMeasure = PathMeasure(path, false)
            val totalLength = pathMeasure.length
            val frameTimeDifference = (indexFrame - frameStart) / (totalFrame)
            val progressInterpolated = easingInterpolator1.getInterpolation(frameTimeDifference)
            val currentLength = totalFrame * progressInterpolated * (totalLength / totalFrame)
            val pointArr = FloatArray(2)
            pathMeasure.getPosTan(currentLength, pointArr, null)
            return PointF(pointArr[0], pointArr[1])
        }

        /**
         * Builds the diagonal path, returns valueStart when both ends are equal, and otherwise
         * reads x of the sampled point.
         */
        fun getValue(
            indexFrame: Int,
            frameStart: Int,
            totalFrame: Int,
            valueStart: Float,
            valueEnd: Float,
            easingInterpolator: EasingInterpolator? = null
        ): Float {
            val path = Path()
            path.moveTo(valueStart, valueStart)
            path.lineTo(valueEnd, valueEnd)
            if (valueStart == valueEnd) return valueStart
            val value = getValue(indexFrame, frameStart, totalFrame, path, easingInterpolator)
            return value.x
        }

        /**
         * Takes an end frame instead of a count and passes on the span endFrame - frameStart, so
         * frames 10 to 30 animate over 20 frames.
         */
        fun getValueByRangeFrame(
            indexFrame: Int,
            frameStart: Int,
            endFrame: Int,
            valueStart: Float,
            valueEnd: Float,
            easingInterpolator: EasingInterpolator? = null
        ): Float {
            val path = Path()
            path.moveTo(valueStart, valueStart)
            path.lineTo(valueEnd, valueEnd)
            if (valueStart == valueEnd) return valueStart
            val value = getValueByRangeFrame(indexFrame, frameStart, endFrame, path, easingInterpolator)
            return value.x
        }

        fun getValueByRangeFrameFloat(
            indexFrame: Int,
            frameStart: Float,
            endFrame: Float,
            valueStart: Float,
            valueEnd: Float,
            easingInterpolator: EasingInterpolator? = null
        ): Float {
            val path = Path()
            path.moveTo(valueStart, valueStart)
            path.lineTo(valueEnd, valueEnd)
            if (valueStart == valueEnd) return valueStart
            val value = getValueFloat(indexFrame, frameStart, endFrame -frameStart, path, easingInterpolator)
            return value.x
        }

        fun getValueByRangeFrame(
            indexFrame: Int,
            frameStart: Int,
            endFrame: Int,
            path: Path,
            easingInterpolator: EasingInterpolator? = null
        ): PointF {
            return getValue(
                indexFrame,
                frameStart,
                endFrame - frameStart,
                path,
                easingInterpolator
            )
        }
    }

    /**
     * Reads only x, so the path's x coordinate must carry the angle, as the diagonal built by the
     * Float rotate overload does.
     */
    fun rotate(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        path: Path,
        easingInterpolator: EasingInterpolator? = null
    ): Float {
        val easingInterpolator1 = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
        val pathMeasure = PathMeasure(path, false)
        val totalLength = pathMeasure.length
        val frameTimeDifference = (indexFrame - frameStart) / totalFrame.toFloat()
        val progressInterpolated = easingInterpolator1.getInterpolation(frameTimeDifference)
        val currentLength = totalFrame * progressInterpolated * (totalLength / totalFrame.toFloat())
        val pointArr = FloatArray(2)
        pathMeasure.getPosTan(currentLength, pointArr, null)
        return pointArr[0]
    }

    fun move(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        path: Path,
        easingInterpolator: EasingInterpolator? = null
    ): PointF {
        val easingInterpolator1 = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
        val pathMeasure = PathMeasure(path, false)
        val totalLength = pathMeasure.length
        val frameTimeDifference = (indexFrame - frameStart) / totalFrame.toFloat()
        val progressInterpolated = easingInterpolator1.getInterpolation(frameTimeDifference)
        val currentLength = totalFrame * progressInterpolated * (totalLength / totalFrame.toFloat())
        val pointArr = FloatArray(2)
        pathMeasure.getPosTan(currentLength, pointArr, null)
        return PointF(pointArr[0], pointArr[1])
    }

    fun alpha(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        startAlpha: Float,
        endAlpha: Float
    ): Int {
        // Interpolates linearly with no easing, and toInt truncates toward zero. Alpha 0 to 255
        // over 10 frames at offset 4 gives 0 + 4 × 25.5 = 102.
        val result =
            (startAlpha + (indexFrame - frameStart) * ((endAlpha - startAlpha) / totalFrame)).toInt()
        // Clamps to 0..255, so offsets past the end saturate instead of overshooting.
        if (result < 0) return 0
        if (result > 255) {
            return 255
        }
        return result
    }

    fun scale(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        startScale: Float,
        endScale: Float
    ): Float {
        // This result is not clamped: offsets beyond totalFrame extrapolate past endScale, so 1 to
        // 2 over 10 frames at offset 15 gives 2.5.
        val result = startScale + (indexFrame - frameStart) * ((endScale - startScale) / totalFrame)
        return result
    }

    fun skew(
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        startSkew: Float,
        endSkew: Float
    ): Float {
        // Uses the same unclamped linear formula as the plain scale; offset 0 yields exactly
        // startSkew.
        val result = startSkew + (indexFrame - frameStart) * ((endSkew - startSkew) / totalFrame)
        return result
    }
}
