/*
 * Produces a per-frame transform that moves a photo along a short vertical path and tilts it by a
 * small angle, writing into a Matrix shared with the caller. initDefault must run before onDraw,
 * because onDraw reads the stored start point, scales and Matrix. Each onDraw call replaces
 * pointCurrent with the point for its frame, so the next call builds its path from that result.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

class JumpRotateTransformCombo {
    var pointCurrent:PointF = PointF()
    var scaleXCurrent = 0f
    var scaleYCurrent = 0f
    var rotateCurrent = 0f
    var alphaCurrent = 255
    var canvasDraw: Canvas? = null
    var bitmapDraw: Bitmap? = null
    var matrix = Matrix()


    fun initDefault(
        pointCurrent:PointF, scaleXCurrent: Float, scaleYCurrent: Float,
        alphaCurrent: Int, matrix: Matrix
    ) {
        this.pointCurrent = pointCurrent
        this.scaleXCurrent = scaleXCurrent
        this.scaleYCurrent = scaleYCurrent
        this.alphaCurrent = alphaCurrent
        // Stores the caller's Matrix reference, not a copy, so what onDraw writes shows through
        // the caller's object.
        this.matrix = matrix
    }

    fun onDraw(
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto?=null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)?=null
    ) {
        bitmapDraw = Bitmap.createBitmap(
            canvas.width,
            canvas.height,
            Bitmap.Config.ARGB_8888
        )
        canvasDraw = Canvas(bitmapDraw!!)

        // Integer division picks the 15-frame window: indexFrame 37 with frameStart 10 gives value
        // 27, intervals15 1, and a window from 25 to 40.
        val value = indexFrame - frameStart
        val intervals15 = value / 15
        val startIntervals15 = frameStart + intervals15 * 15
        val endIntervals15 = startIntervals15 + 15

        val pathMoveX = Path()
        pathMoveX.apply {
            moveTo(
                pointCurrent.x,
               pointCurrent.y
            )
            lineTo(
                pointCurrent.x,
                pointCurrent.y - 20
            )
            lineTo(
                pointCurrent.x,
                pointCurrent.y + 20
            )
            close()
        }
        pointCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIntervals15,
            endIntervals15,
            pathMoveX,
            EasingInterpolator(Ease.QUAD_IN)
        )

        // The same offset in 30-frame windows: value 27 gives a window from 10 to 40.
        val intervals30 = value / 30
        val startIntervals30 = frameStart + intervals30 * 30
        val endIntervals30 = startIntervals30 + 30

        val pathRotate = Path()
        pathRotate.apply {
            moveTo(
                -2f, //값이 -2에서 2로 바뀌면, (-2f, -2f)에서 (2f, 2f) 까지 경로가 만들어진다.
                -2f
            )

            lineTo(
                2f,
                2f
            )
            close()
        }

        val rotate = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIntervals30,
            endIntervals30,
            pathRotate,
            EasingInterpolator(Ease.LINEAR)
        )

        // Only x of the point on the diagonal is kept, and postRotate below reads it as degrees.
        rotateCurrent = rotate.x

        // Always passes null, so this effect never supplies a replacement bitmap.
        if (onApplyBitmapChange!=null) {
            onApplyBitmapChange(null)
        }
        if (onAlpha!=null){
            onAlpha(alphaCurrent)
        }

        // setTranslate clears the transforms of earlier frames. Scale and rotation then pivot on
        // the bitmap centre at pointCurrent: point (100, 50) with a 200x100 bitmap gives pivot
        // (200, 100).
        matrix.setTranslate(pointCurrent.x, pointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            pointCurrent.x + bitmap.width/2.0f,
            pointCurrent.y + bitmap.height/2.0f
        )
        matrix.postRotate(rotateCurrent, pointCurrent.x + bitmap.width/2.0f, pointCurrent.y + bitmap.height/2.0f)
    }

}
