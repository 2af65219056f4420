/*
 * Renders a spin-out transition for a photo into a reusable bitmap of the photo's size. init
 * builds a mirror-tiled copy of the photo that is twice as wide and twice as tall, plus a 26 by 26
 * grid of mesh points over it. Each onDrawBitmap call clears the output and then draws one of two
 * things. In the first half of the frame range it draws the tiled copy rotated back from 75
 * degrees to 0. In the second half it draws the copy as a mesh pulled ever harder towards its
 * center. init must have run with a non-null bitmapDraw first, or the lateinit fields stay unset.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import kotlin.math.sqrt

class ObjectDataTransformSpinOut : BaseObjectTransformPhoto() {

    /**
     * Pixel overlap between neighbouring mirrored tiles, so the joins leave no transparent gap.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f
    /**
     * Set in createBitmap to the padded bitmap's area, for example 160000 for a 200x200 photo
     * padded to 400x400; this is the pull reached on the last frame.
     */
    var mMaxPull = 0f
    var mDefaultPull = 1000f

    private val WIDTH = 25
    private val HEIGHT = 25
    /**
     * Mesh of 25x25 cells needs 26x26 vertices, which is what drawBitmapMesh expects for meshWidth
     * and meshHeight of 25.
     */
    private val COUNT = (WIDTH + 1) * (HEIGHT + 1)

    private val verts = FloatArray(COUNT * 2)
    /**
     * Undeformed grid positions; warp always recomputes verts from these, so pulls do not
     * accumulate between frames.
     */
    private val origs = FloatArray(COUNT * 2)

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint


    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }


    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmap = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val matrixHoz = Matrix()
        matrixHoz.preScale(-1f, 1f)

        val matrixVer = Matrix()
        matrixVer.preScale(1f, -1f)

        val matrixHozVer = Matrix()
        matrixHozVer.preScale(-1f, -1f)

        val bitmapHoz: Bitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixHoz,
            false
        )

        val bitmapVer: Bitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixVer,
            false
        )


        val bitmapHozVer: Bitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrixHozVer,
            false
        )


        // With dw2 = width/2 the padded bitmap is 2w by 2h, and the original sits centered at
        // (w/2, h/2) with a mirrored border half its size on each side.
        val dw2 = bitmap.width / 2f
        val dh2 = bitmap.height / 2f

        val outW = bitmap.width + dw2 * 2
        val outH = bitmap.height + dh2 * 2


        bitmap.let {
            val outBitmap = Bitmap.createBitmap(outW.toInt(), outH.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(outBitmap)


            val dxBe = (outW - bitmap.width) / 2f
            val dyBe = (outH - bitmap.height) / 2f

            canvas.drawBitmap(bitmapHoz, dw2 - bitmapHoz.width + mDxMerge, dyBe, null)  //hoz
            canvas.drawBitmap(bitmapHoz, bitmap.width + dxBe - mDxMerge, dyBe, null)   //hoz

            canvas.drawBitmap(bitmapVer, dxBe, dh2 - bitmapVer.height + mDyMerge, null)  //ver
            canvas.drawBitmap(bitmapVer, dxBe, bitmap.height + dyBe - mDxMerge, null)   //ver



            canvas.drawBitmap(bitmapHozVer, dw2 - bitmapHoz.width + mDxMerge, dh2 - bitmapVer.height + mDyMerge, null)   //hoz - ver
            canvas.drawBitmap(bitmapHozVer, dw2 - bitmapHoz.width + mDxMerge, bitmap.height + dyBe - mDxMerge, null)   //hoz - ver
            canvas.drawBitmap(bitmapHozVer, bitmap.width + dxBe - mDxMerge, dh2 - bitmapVer.height + mDyMerge, null)   //hoz - ver
            canvas.drawBitmap(bitmapHozVer, bitmap.width + dxBe - mDxMerge, bitmap.height + dyBe - mDxMerge, null)   //hoz - ver


            canvas.drawBitmap(bitmap, dxBe, dyBe, null)

            // The padded bitmap is larger than mBmAnim, so rotated frames still cover the corners
            // with mirrored content instead of blank space.
            mBmScaleOrigin = outBitmap.copy(outBitmap.config, true)

            mCanvasDraw = Canvas(mBmAnim)
        }

        val bmH = mBmScaleOrigin.height.toFloat()
        val bmW = mBmScaleOrigin.width.toFloat()
        mMaxPull = bmW * bmH

        // Fills verts and origs row by row with evenly spaced points covering the whole padded
        // bitmap, from (0,0) to (bmW,bmH).
        var index = 0
        for (y in 0..HEIGHT) {
            val fy = bmH * y / HEIGHT
            for (x in 0..WIDTH) {
                val fx = bmW * x / WIDTH
                verts[index * 2 + 0] = fx.also { origs[index * 2 + 0] = it }
                verts[index * 2 + 1] = fy.also { origs[index * 2 + 1] = it }
                index += 1
            }
        }

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    fun resetMatrixOrigin1(): Matrix {
        mMatrixOrigin.reset()
        // The padded bitmap's center (w,h) is shifted onto (w/2,h/2), the center of mBmAnim, so
        // the original photo lines up exactly with the output.
        mMatrixOrigin.setTranslate(-mBmAnim.width / 2f, -mBmAnim.height / 2f)

        return mMatrixOrigin
    }

    fun resetMatrixOrigin2(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)

        return mMatrixOrigin
    }


    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (outputBitmap: Bitmap, alphaCurrent: Int) -> Unit
    ) {
        clearCanvas()

        mCanvasDraw.save()
        val matrixCurrentMove = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        pointCurrent = matrixCurrentMove

        // For example, totalFrame 30 and frameStart 10 give midFrame 25 and endFrame 40. Frames 10
        // to 25 rotate, 26 to 40 warp, and any other frame yields a cleared, transparent bitmap.
        val midFrame = (totalFrame / 100f * 50).toInt() + frameStart
        val endFrame = frameStart + totalFrame

        if (indexFrame in frameStart..endFrame) {
            mCanvasDraw.save()

            if(indexFrame >= frameStart && indexFrame <= midFrame){
                // first half: spin back from 75 degrees
                val valX2 = resetMatrixOrigin1()

                val angle = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    midFrame,
                    75f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT),
                )
                mCanvasDraw.rotate(angle, (mBmAnim.width / 2f), (mBmAnim.height/ 2f))
                mCanvasDraw.drawBitmap(mBmScaleOrigin, valX2, mPaintOrigin)
            }
            else {
                // second half: pull the mesh towards the center
                resetMatrixOrigin2()
                // Same centering shift as resetMatrixOrigin1, applied on the canvas because the
                // mesh path draws without a matrix.
                mCanvasDraw.translate(-mBmAnim.width / 2f, -mBmAnim.height / 2f)

                // Pull grows from mDefaultPull to mMaxPull with cubic-in easing, so the collapse
                // speeds up towards the end.
                val pull = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    midFrame,
                    endFrame,
                    mDefaultPull,
                    mMaxPull,
                    EasingInterpolator(Ease.CUBIC_IN),
                )

                warp(mBmScaleOrigin.width/2f, mBmScaleOrigin.height/2f, pull)

                mCanvasDraw.drawBitmapMesh(mBmScaleOrigin, WIDTH, HEIGHT, verts, 0, null, 0, mPaintOrigin);
            }

            mCanvasDraw.restore()
        }

        // Writes the caller's matrix: translate to valPointCurrent, then scale and rotate about
        // the center of the passed bitmap.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pointCenterX = valPointCurrent.x + bitmap.getWidth() / 2f
        val pointCenterY = valPointCurrent.y + bitmap.getHeight() / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pointCenterX, pointCenterY)
        matrix.postRotate(rotateCurrent, pointCenterX, pointCenterY)

        mCanvasDraw.restore()

        // The callback receives the shared mBmAnim, which the next call clears and redraws.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }




    /**
     * Moves each vertex towards (cx,cy) by pull = pullS / (dist² · dist/10) = 10·pullS/dist³. With
     * pullS 1000, a point 100 away gets pull 0.01 and moves 1%, while a point 10 away gets pull 10
     * and snaps to the center. A vertex exactly at the center divides by zero, giving infinity, so
     * it also snaps.
     */
    private fun warp(cx: Float, cy: Float, pullS: Float) {
        var i = 0
        while (i < COUNT * 2) {
            val dx = cx - origs[i + 0]
            val dy = cy - origs[i + 1]
            val dd = dx * dx + dy * dy

            var d = sqrt(dd)
            d /= 10f

            var pull = pullS / (dd * d)
            // Clamping at 1 stops nearby points from overshooting past the center to the far side.
            if (pull >= 1) {
                verts[i + 0] = cx
                verts[i + 1] = cy
            } else {
                verts[i + 0] = origs[i + 0] + dx * pull
                verts[i + 1] = origs[i + 1] + dy * pull
            }
            i += 2
        }
    }
}
