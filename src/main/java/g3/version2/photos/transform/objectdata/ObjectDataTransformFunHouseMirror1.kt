/*
 * Renders a shrunken, slightly pinched copy of the photo frame by frame through a bitmap mesh.
 * init lays out a 10-by-10 grid of vertices over the photo size and keeps an untouched copy in
 * origs. Each onDrawBitmap call resets verts from origs and pulls the vertices toward the centre
 * in warp. It then draws the photo through that mesh at 70% scale onto the shared canvas. The
 * caller's matrix is filled with position, scale and rotation, and the result is returned via the
 * callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformFunHouseMirror1 : BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix

    /**
     * These are mesh cell counts; each side has one more vertex than cells, so COUNT is 100 and
     * each array holds 200 floats as x,y pairs.
     */
    private val WIDTH = 9
    private val HEIGHT = 9
    private val COUNT = (WIDTH + 1) * (HEIGHT + 1)
    private val verts = FloatArray(COUNT * 2)
    /**
     * The unwarped grid is never modified after init; verts is rebuilt from it each frame.
     */
    private val origs = FloatArray(COUNT * 2)

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val mBmOrigin = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(
            mBmOrigin.width,
            mBmOrigin.height,
            Bitmap.Config.ARGB_8888
        )

        val w = mBmAnim.width.toFloat()
        val h = mBmAnim.height.toFloat()
        var x: Float
        var y: Float
        var index = 0

        // Row-major fill puts vertex (i, j) at index j*(WIDTH+1)+i. E.g. width 90: x runs 0, 10,
        // ..., 90.
        for (j in 0..HEIGHT) {
            y = h * j / HEIGHT
            for (i in 0..WIDTH) {
                x = w * i / WIDTH
                verts[index * 2 + 0] = x
                origs[index * 2 + 0] = x
                verts[index * 2 + 1] = y
                origs[index * 2 + 1] = y
                index += 1
            }
        }

        // Draws go to mBmAnim, which has the photo's size.
        mCanvasDraw = Canvas(mBmAnim)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float, onDrawSuccess: ((mBmAnim: Bitmap, alphaAnim: Int) -> Unit)) {
        resetMatrixOrigin()

        val valProcess = 60
        clearCanvas()
        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        val timeDraw = (totalFrame / 100f * valProcess) //60%
        val timeEnd = totalFrame
        val timeProcess = frameStart + timeDraw.toInt()
        val timeEndTotal = frameStart + timeEnd
        // Outside the frame range only the cleared canvas reaches the callback.
        if (indexFrame in frameStart..timeEndTotal) {

            if (indexFrame in frameStart..timeProcess) {
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, timeProcess, 2.0f, 1f, EasingInterpolator(Ease.CUBIC_OUT))
            }

            mCanvasDraw.save()
            // Shrinks to 70% about the bitmap centre, leaving a transparent border.
            mCanvasDraw.scale(0.7f, 0.7f, bitmap.width / 2f, bitmap.height / 2f)

            val value1 = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, timeEndTotal, 0f, 0f, EasingInterpolator(Ease.CUBIC_IN))
            // Restores the flat grid first so warp offsets do not add up across frames.
            origs.copyInto(verts)
            warp(bitmap.width / 2f, bitmap.height / 2f, value1)
            // Mesh sizes are cell counts, matching the (WIDTH+1)*(HEIGHT+1) vertices in verts.
            mCanvasDraw.drawBitmapMesh(bitmap, WIDTH, HEIGHT, verts, 0, null, 0, null)
            mCanvasDraw.restore()

        }

        // Fills the caller's matrix: translate to the current point, then scale and rotate about
        // the bitmap centre there.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val xMid = valPointCurrent.x + bitmap.width / 2f
        val yMid = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, xMid, yMid)
        matrix.postRotate(rotateCurrent, xMid, yMid)

        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * Shifts vertices in place in verts and expects verts to hold the flat grid on entry.
     */
    private fun warp(cx: Float, cy: Float, variability: Float) {
        var x: Float
        var y: Float
        var r: Float
        var dx: Float
        var dy: Float

        // The loops start at 1, so the top row and left column of vertices stay put while the rest
        // shift.
        for (j in 1..HEIGHT) {
            for (i in 1..WIDTH) {
                val index = j * (WIDTH + 1) + i
                x = verts[index * 2 + 0]
                y = verts[index * 2 + 1]
                dx = cx - x
                dy = cy - y
                // Distance from the vertex to the centre, used to normalise the offset.
                r = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()

                //Concave
                verts[index * 2 + 0] += dx / r
                verts[index * 2 + 1] += dy / r
            }
        }

    }
}
