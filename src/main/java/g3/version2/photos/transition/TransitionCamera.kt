/*
 * Renders one frame of a camera-style transition onto canvasTransition, picking the motion from a
 * TypeTransitionCamera value. Most branches follow the same path: fill black, stop if either
 * source bitmap is null, and fetch the per-photo buffers stored in hashMapObjectData under the
 * photo's id. They then draw one bitmap into canvasTmp with a scale, translate or rotate worked
 * out from the current frame, and composite bitmapTmp onto canvasTransition through the shared
 * paint. The frame window is split at its midpoint: the first half draws one bitmap with a QUAD_IN
 * ease and the second half another with QUAD_OUT. CAMERA_D3_SPACE instead draws ten circle bitmaps
 * straight onto canvasTransition. The inherited paint and matrix carry state from one call to the
 * next, so each branch sets alpha and resets the matrix before it composites.
 */
package g3.version2.photos.transition

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path

import com.google.android.renderscript.Toolkit

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.objectdata.camera.BottomLeft
import g3.version2.photos.transition.objectdata.camera.BottomRight
import g3.version2.photos.transition.objectdata.camera.D3SpaceTest
import g3.version2.photos.transition.objectdata.camera.Down
import g3.version2.photos.transition.objectdata.camera.Left
import g3.version2.photos.transition.objectdata.camera.PullIn
import g3.version2.photos.transition.objectdata.camera.PullOut
import g3.version2.photos.transition.objectdata.camera.Right
import g3.version2.photos.transition.objectdata.camera.SpinClockwise
import g3.version2.photos.transition.objectdata.camera.TopLeft
import g3.version2.photos.transition.objectdata.camera.TopRight
import g3.version2.photos.transition.objectdata.camera.Up
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * As a Kotlin object this is a single instance, so its inherited fields such as paint, matrix and
 * the frame indices are shared by every caller and every transition type, and concurrent calls
 * would share them too.
 */
object TransitionCamera : BaseTransition() {
    /**
     * Returns nothing. Its outputs are the pixels on canvasTransition, the contents of the photo's
     * temporary buffers, and the alpha and transform left in paint and matrix afterwards. A type
     * with no branch falls to the empty else, which leaves canvasTransition untouched, without
     * even the black fill.
     */
    fun drawTransitionCamera(type: TypeTransitionCamera) {
        // The photo id selects which prepared object data this frame uses, so two photos with the
        // same id would read and write the same buffers.
        val key = itemPhoto.itemPhotoData.idItemPhoto
        // Each branch casts the map entry with as to its own data class. If the stored entry is of
        // another class, the cast throws ClassCastException, so the data stored under the key must
        // match the type passed in.
        when (type) {
            // Zoom: the first half scales bitmapFirst from 1 toward 1.8 about pMidTransition, the
            // second half scales bitmapTmp2 from 1 toward 1.4, and the buffer is composited with
            // an alpha taken from a 255-to-180 path.
            TypeTransitionCamera.CAMERA_PULL_IN -> {
                // The black fill comes before the null check, so a frame with a missing source
                // bitmap still shows an opaque black canvas rather than whatever was there before.
                canvasTransition!!.drawColor(Color.BLACK)
                // Both source bitmaps are required even though this branch reads only bitmapFirst
                // directly; a null in either ends the whole method, not just this branch.
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                // With no entry under the key, the black fill is all that this frame draws.
                if (hashMapObjectData.containsKey(key)) {

                    // clear canvas
                    (hashMapObjectData[key] as PullIn).clearCanvas()

                    // The !! calls throw NullPointerException if the object data exists but these
                    // buffers were never created, so the data must be fully built before the first
                    // frame is drawn.
                    val canvasTmp = (hashMapObjectData[key] as PullIn).canvasTmp!!
                    val bitmapTmp = (hashMapObjectData[key] as PullIn).bitmapTmp!!
                    // bitmapTmp2 is drawn only in the second half. bitmapTmp is the buffer that
                    // reaches canvasTransition, so canvasTmp must draw into bitmapTmp for the
                    // scaled image to show.
                    val bitmapTmp2 =
                        (hashMapObjectData[key] as PullIn).bitmapTmp2!!


                    // Only the x of the point read from this path is used, as paint alpha. The
                    // segment runs in x from 255 to 180, so if the returned point lies on it,
                    // alpha stays between 180 and 255 and the composite is never fully
                    // transparent.
                    val path = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(180f, 0.8f)
                        close()
                    }
                    // This overload takes the whole transition window and a path and yields a
                    // point; this branch reads only its x and ignores its y.
                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path

                    )
                    // toInt truncates, so an x of 212.9 becomes alpha 212. The value stays in the
                    // shared paint after this method returns.
                    paint.setAlpha(pointFAlpha.x.toInt())

                    // Pivot for both scale steps; scaling about this point keeps it fixed in the
                    // buffer while the rest of the image grows around it.
                    val pMidTransition = (hashMapObjectData[key] as PullIn).pMidTransition!!

                    // Half the transition length. With integer frame counts, a total of 31 gives
                    // 15, so the first half spans offsets 0 to 15 inclusive (16 frames) and the
                    // rest fall to the second half.
                    val totalFrame = totalFrameForTransition / 2
                    // QUAD_IN eases only the first half; the second half builds its own QUAD_OUT
                    // interpolator.
                    val interpolator = EasingInterpolator(Ease.QUAD_IN)
                    // The test is inclusive at both ends, so the frame at exactly start plus half
                    // belongs to the first half. Every other frame, including one before
                    // indexFrameStartTransition or after indexFrameEndTransition, takes the else
                    // branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrameForTransition / 2) {
                        // Pairs the first-half window, from the start frame to the midpoint, with
                        // the scale range 1 to 1.8 under QUAD_IN.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            1f,
                            1.8f,
                            interpolator
                        )

                        // A fresh local Matrix keeps this scale out of the shared matrix, which
                        // the final composite relies on.
                        val matrixScale = Matrix()
                        matrixScale.setScale(valueIn, valueIn, pMidTransition.x, pMidTransition.y)
                        // Drawn with a null paint, so the fade is applied only once, at the final
                        // composite, and not here as well.
                        canvasTmp.drawBitmap(
                            bitmapFirst!!,
                            matrixScale,
                            null
                        )
                    } else {
                        // The second half starts again from scale 1 on its own window, from the
                        // midpoint to indexFrameEndTransition, and ends at 1.4. The bitmap drawn
                        // switches from bitmapFirst to bitmapTmp2 at the same frame.
                        val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                        // runScale
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            1f,
                            1.4f,
                            interpolatorOut
                        )

                        val matrixScale = Matrix()
                        matrixScale.setScale(valueOut, valueOut, pMidTransition.x, pMidTransition.y)
                        // Same pivot as the first half, so the zoom stays centred on one point
                        // across the switch of bitmaps.
                        canvasTmp.drawBitmap(
                            bitmapTmp2,
                            matrixScale,
                            null
                        )
                    }


                    // As in the spin and corner branches, the shared matrix is reset here, because
                    // another branch may have left a transform in it.
                    matrix.reset()
                    // Composites the buffer at identity with the faded paint. This is the only
                    // draw in the branch that the paint alpha affects.
                    canvasTransition!!.drawBitmap(
                        bitmapTmp,
                        matrix,
                        paint
                    )

                }
            }
            // Pull out: the first half shrinks bitmapTmp2 from 1.4 to 1 and the second half
            // shrinks bitmapSecond from 2 to 1, both about pMidTransition, with the same
            // 255-to-180 alpha path as pull in.
            TypeTransitionCamera.CAMERA_PULL_OUT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                // Without an entry under the key, only the black fill is drawn for this frame.
                if (hashMapObjectData.containsKey(key)) {

                    // clear canvas
                    (hashMapObjectData[key] as PullOut).clearCanvas()

                    val canvasTmp = (hashMapObjectData[key] as PullOut).canvasTmp!!
                    val bitmapTmp = (hashMapObjectData[key] as PullOut).bitmapTmp!!
                    val bitmapTmp2 =
                        (hashMapObjectData[key] as PullOut).bitmapTmp2!!
                    // Read ahead of the alpha step here. The order has no effect, because nothing
                    // in between uses the pivot.
                    val pMidTransition = (hashMapObjectData[key] as PullOut).pMidTransition!!

                    val path = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(180f, 0.8f)
                        close()
                    }
                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path
                    )
                    // Truncated to an int and left in the shared paint; it affects only the
                    // composite at the end of the branch.
                    paint.setAlpha(pointFAlpha.x.toInt())
                    val totalFrame = totalFrameForTransition / 2
                    val interpolator = EasingInterpolator(Ease.QUAD_IN)
                    // Same inclusive midpoint test as pull in; frames outside the window, before
                    // or after it, take the else branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrameForTransition / 2) {
                        // The scale runs from 1.4 down to 1, the reverse of pull in, so bitmapTmp2
                        // settles at its natural size by the midpoint frame.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            1.4f,
                            1f,
                            interpolator
                        )

                        val matrixScale = Matrix()
                        matrixScale.setScale(valueIn, valueIn, pMidTransition.x, pMidTransition.y)
                        // Null paint again, so the fade is applied only at the final composite.
                        canvasTmp.drawBitmap(
                            bitmapTmp2,
                            matrixScale,
                            null
                        )
                    } else {
                        // The second half starts from scale 2 and eases down to 1 by the end frame
                        // under QUAD_OUT.
                        val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                        // runScale
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            2f,
                            1f,
                            interpolatorOut
                        )

                        val matrixScale = Matrix()
                        matrixScale.setScale(valueOut, valueOut, pMidTransition.x, pMidTransition.y)
                        // Unlike pull in, this half reads bitmapSecond directly; the null check at
                        // the top of the branch has already ruled out a null.
                        canvasTmp.drawBitmap(
                            bitmapSecond!!,
                            matrixScale,
                            null
                        )
                    }


                    // Needed because the shared matrix may still hold a translate or rotation left
                    // by a spin or corner branch on an earlier call.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapTmp,
                        matrix,
                        paint
                    )

                }
            }
            // Slide up: in each half the bitmap moves from vertical offset 0 to minus the canvas
            // height, and the composite is blurred and faded over the whole window.
            TypeTransitionCamera.CAMERA_UP -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                if (hashMapObjectData.containsKey(key)) {


                    // clear canvas
                    (hashMapObjectData[key] as Up).clearCanvas()

                    // bitmapTmp is both what canvasTmp is expected to fill and the input to the
                    // blur at the end of this branch.
                    val bitmapTmp = (hashMapObjectData[key] as Up).bitmapTmp!!

                    val canvasTmp = (hashMapObjectData[key] as Up).canvasTmp!!

                    // The New bitmaps are the ones that move. In this branch bitmapFirst and
                    // bitmapSecond are only checked for null.
                    val bitmapFirstNew = (hashMapObjectData[key] as Up).bitmapFirstNew!!
                    val bitmapSecondNew = (hashMapObjectData[key] as Up).bitmapSecondNew!!

                    // Alpha path with x from 255 to 200, a narrower fade than the zoom branches
                    // use.
                    val path = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(200f, 0.8f)
                        close()
                    }

                    // Blur path whose x runs from 1 to 25. If the point read lies on it, the
                    // radius stays inside the range of 1 to 25 that Toolkit.blur accepts.
                    val path2 = Path().apply {
                        moveTo(1f, 1f)
                        lineTo(25f, 0.8f)
                        close()
                    }
                    // The blur radius is taken over the whole window, not per half, so it does not
                    // restart at the midpoint.
                    val pointBlurUp = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    )

                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path
                    )
                    // Left in the shared paint; only the composite of the blurred bitmap uses it.
                    paint.setAlpha(pointFAlpha.x.toInt())


                    val interpolator = EasingInterpolator(Ease.QUAD_IN)

                    val totalFrame = totalFrameForTransition / 2
                    // Inclusive midpoint test; any frame outside the first-half window, including
                    // one before the start, takes the second half.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {

                        // Vertical offset from 0 to the canvas height, negated below so the bitmap
                        // moves up. On a 1920-pixel-high canvas, the top end of the range puts the
                        // bitmap's top edge at -1920, fully above the canvas.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            interpolator
                        )

                        val matrixTranslate = Matrix()
                        // Negation turns the growing value into upward motion; without it the
                        // bitmap would slide down.
                        matrixTranslate.setTranslate(0f, -valueIn)
                        canvasTmp.drawBitmap(
                            bitmapFirstNew,
                            matrixTranslate,
                            null
                        )
                    } else {
                        // This local interpolator shadows the QUAD_IN one declared above, so the
                        // second half eases out.
                        val interpolator = EasingInterpolator(Ease.QUAD_OUT)
                        // Same 0-to-height range on the second-half window, so bitmapSecondNew is
                        // at offset 0 at the midpoint and moves up by as much as the full height
                        // by the end frame.
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            interpolator
                        )

                        val matrixTranslate = Matrix()
                        matrixTranslate.setTranslate(0f, -valueOut)
                        canvasTmp.drawBitmap(
                            bitmapSecondNew,
                            matrixTranslate,
                            null
                        )
                    }


                    // Toolkit.blur returns a new bitmap and leaves bitmapTmp as it is, so one
                    // bitmap is allocated each frame. toInt truncates, so a radius point of 24.7
                    // gives radius 24, and an x of at least 1 stays at least 1.
                    val bitmapUp = Toolkit.blur(bitmapTmp, pointBlurUp.x.toInt())
                    // Reset so the blurred bitmap is drawn at identity, whatever a spin or corner
                    // branch last left in the shared matrix.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapUp,
                        matrix,
                        paint
                    )

                }
            }
            // Slide down: in each half the bitmap moves from vertical offset minus the canvas
            // height to 0, entering from above and resting at the buffer's top edge.
            TypeTransitionCamera.CAMERA_DOWN -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                if (hashMapObjectData.containsKey(key)) {


                    // clear canvas
                    (hashMapObjectData[key] as Down).clearCanvas()

                    // bitmapTmp is both what canvasTmp is expected to fill and the input to the
                    // blur at the end of this branch.
                    val bitmapTmp = (hashMapObjectData[key] as Down).bitmapTmp!!

                    val canvasTmp = (hashMapObjectData[key] as Down).canvasTmp!!

                    val bitmapFirstNew = (hashMapObjectData[key] as Down).bitmapFirstNew!!
                    val bitmapSecondNew = (hashMapObjectData[key] as Down).bitmapSecondNew!!

                    // Half the transition length, shared by the midpoint test and both frame
                    // windows below.
                    val totalFrame = totalFrameForTransition / 2


                    // Blur path with x from 1 to 25, the radius range Toolkit.blur accepts; the
                    // alpha path below runs from 255 to 160, the widest fade of the slide
                    // branches.
                    val path = Path().apply {
                        moveTo(1f, 1f)
                        lineTo(25f, 0.8f)
                        close()
                    }
                    // Read over the whole window, so the blur radius does not restart at the
                    // midpoint.
                    val pointBlurDown = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path
                    )


                    val path2 = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(160f, 0.8f)
                        close()
                    }
                    // Only the x of this point is used, as the paint alpha.
                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    )
                    // Left in the shared paint; only the composite at the end of the branch uses
                    // it.
                    paint.setAlpha(pointFAlpha.x.toInt())

                    val interpolator = EasingInterpolator(Ease.QUAD_IN)

                    // Inclusive midpoint test; frames outside the first-half window take the else
                    // branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {
                        // The range runs from minus the height to 0 and is not negated below. On a
                        // 1920-high canvas the bitmap starts at y -1920, fully above the canvas,
                        // and ends at 0.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            -canvasTransition!!.height.toFloat(),
                            0f,
                            interpolator
                        )
                        val matrixTranslate = Matrix()
                        // Used as is, unlike CAMERA_UP, because the range itself is already
                        // negative.
                        matrixTranslate.setTranslate(0f, valueIn)
                        canvasTmp.drawBitmap(
                            bitmapFirstNew,
                            matrixTranslate,
                            null
                        )
                    } else {
                        // Shadows the QUAD_IN interpolator declared above, so the second half
                        // eases out.
                        val interpolator = EasingInterpolator(Ease.QUAD_OUT)
                        // The second half repeats the same -height-to-0 range on its own window,
                        // so bitmapSecondNew also enters from above.
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            -canvasTransition!!.height.toFloat(),
                            0f,
                            interpolator
                        )
                        val matrixTranslate = Matrix()
                        matrixTranslate.setTranslate(0f, valueOut)
                        canvasTmp.drawBitmap(
                            bitmapSecondNew,
                            matrixTranslate,
                            null
                        )
                    }


                    // Returns a new bitmap each frame; bitmapTmp itself stays unblurred.
                    val bitmapDown = Toolkit.blur(bitmapTmp, pointBlurDown.x.toInt())
                    // Reset so the blurred bitmap is drawn at identity, whatever a spin or corner
                    // branch last left in the shared matrix.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapDown,
                        matrix,
                        paint
                    )
                }
            }
            // Slide left: the horizontal counterpart of CAMERA_UP. In each half the bitmap's x
            // offset goes from 0 to minus the canvas width.
            TypeTransitionCamera.CAMERA_LEFT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                if (hashMapObjectData.containsKey(key)) {
                    // clear canvas
                    (hashMapObjectData[key] as Left).clearCanvas()

                    // bitmapTmp is both what canvasTmp is expected to fill and the input to the
                    // blur at the end of this branch.
                    val bitmapTmp = (hashMapObjectData[key] as Left).bitmapTmp!!

                    val canvasTmp = (hashMapObjectData[key] as Left).canvasTmp!!

                    val bitmapFirstNew = (hashMapObjectData[key] as Left).bitmapFirstNew!!
                    val bitmapSecondNew = (hashMapObjectData[key] as Left).bitmapSecondNew!!

                    // Half the transition length, shared by the midpoint test and both frame
                    // windows below.
                    val totalFrame = totalFrameForTransition / 2

                    // Alpha path from 255 to 200; the blur path from 1 to 25 follows, matching the
                    // radius range Toolkit.blur accepts.
                    val path = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(200f, 0.8f)
                        close()
                    }
                    val path2 = Path().apply {
                        moveTo(1f, 1f)
                        lineTo(25f, 0.8f)
                        close()
                    }

                    // Blur radius read over the whole transition window rather than per half.
                    val pointBlurLeft = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    )

                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path
                    )
                    // Left in the shared paint; only the composite at the end of the branch uses
                    // it.
                    paint.setAlpha(pointFAlpha.x.toInt())

                    val interpolator = EasingInterpolator(Ease.QUAD_IN)
                    // Inclusive midpoint test; frames outside the first-half window take the else
                    // branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {

                        // Value from 0 to the canvas width, negated below. On a 1080-wide canvas
                        // the top end of the range puts the bitmap at x -1080, just off the left
                        // edge.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            interpolator
                        )
                        val matrixTranslate = Matrix()
                        // The negated x moves the bitmap left; the y offset stays 0 throughout.
                        matrixTranslate.setTranslate(-valueIn, 0f)
                        canvasTmp.drawBitmap(
                            bitmapFirstNew,
                            matrixTranslate,
                            null
                        )
                    } else {
                        // Shadows the QUAD_IN interpolator declared above, so the second half
                        // eases out.
                        val interpolator = EasingInterpolator(Ease.QUAD_OUT)
                        // Same 0-to-width range on the second-half window, so bitmapSecondNew
                        // starts in place at the midpoint.
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            interpolator
                        )
                        val matrixTranslate = Matrix()
                        matrixTranslate.setTranslate(-valueOut, 0f)
                        canvasTmp.drawBitmap(
                            bitmapSecondNew,
                            matrixTranslate,
                            null
                        )
                    }


                    // Returns a new bitmap each frame; the truncated radius is at least 1 whenever
                    // the point's x is at least 1.
                    val bitmapLeft = Toolkit.blur(bitmapTmp, pointBlurLeft.x.toInt())
                    // Reset so the blurred bitmap is drawn at identity, whatever a spin or corner
                    // branch last left in the shared matrix.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapLeft,
                        matrix,
                        paint
                    )
                }
            }
            // Slide right: in each half the bitmap moves from x minus the canvas width to 0,
            // entering from the left. The range is written as width to 0 and then negated.
            TypeTransitionCamera.CAMERA_RIGHT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                if (hashMapObjectData.containsKey(key)) {
                    // clear canvas
                    (hashMapObjectData[key] as Right).clearCanvas()

                    // bitmapTmp is both what canvasTmp is expected to fill and the input to the
                    // blur at the end of this branch.
                    val bitmapTmp = (hashMapObjectData[key] as Right).bitmapTmp!!

                    val canvasTmp = (hashMapObjectData[key] as Right).canvasTmp!!

                    val bitmapFirstNew = (hashMapObjectData[key] as Right).bitmapFirstNew!!
                    val bitmapSecondNew = (hashMapObjectData[key] as Right).bitmapSecondNew!!

                    // Half the transition length, shared by the midpoint test and both frame
                    // windows below.
                    val totalFrame = totalFrameForTransition / 2


                    // Blur path from 1 to 25, the radius range Toolkit.blur accepts; here it is
                    // declared before the alpha path.
                    val path = Path().apply {
                        moveTo(1f, 1f)
                        lineTo(25f, 0.8f)
                        close()
                    }


                    // Blur radius read over the whole transition window rather than per half.
                    val pointBlurRight = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path
                    )


                    // Alpha path from 255 to 180, the same fade as the zoom branches.
                    val path2 = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(180f, 0.8f)
                        close()
                    }
                    // Created before the alpha step in this branch; only the first half uses it.
                    val interpolator = EasingInterpolator(Ease.QUAD_IN)
                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path2
                    )
                    // Left in the shared paint; only the composite at the end of the branch uses
                    // it.
                    paint.setAlpha(pointFAlpha.x.toInt())

                    // Inclusive midpoint test; frames outside the first-half window take the else
                    // branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {

                        // On a 1080-wide canvas, a value of 1080 at the start gives translate
                        // -1080, with the bitmap just off the left edge; 0 at the midpoint leaves
                        // it in place.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            canvasTransition!!.width.toFloat(),
                            0f,
                            interpolator
                        )
                        val matrixTranslate = Matrix()
                        matrixTranslate.setTranslate(-valueIn, 0f)
                        canvasTmp.drawBitmap(
                            bitmapFirstNew,
                            matrixTranslate,
                            null
                        )
                    } else {
                        // Shadows the QUAD_IN interpolator declared above, so the second half
                        // eases out.
                        val interpolator = EasingInterpolator(Ease.QUAD_OUT)
                        // Repeats the width-to-0 range on the second-half window, so
                        // bitmapSecondNew also enters from the left.
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            canvasTransition!!.width.toFloat(),
                            0f,
                            interpolator
                        )
                        val matrixTranslate = Matrix()
                        matrixTranslate.setTranslate(-valueOut, 0f)
                        canvasTmp.drawBitmap(
                            bitmapSecondNew,
                            matrixTranslate,
                            null
                        )
                    }


                    // Returns a new bitmap each frame, leaving bitmapTmp unblurred.
                    val bitmapRight = Toolkit.blur(bitmapTmp, pointBlurRight.x.toInt())
                    // Reset so the blurred bitmap is drawn at identity, whatever a spin or corner
                    // branch last left in the shared matrix.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapRight,
                        matrix,
                        paint
                    )
                }
            }

            // Spin: the first half turns bitmapFirstNew from 0 to 180 degrees and the second half
            // turns bitmapSecondNew from 180 to 360. Each bitmap is shifted by pMidTranslate and
            // turned about pMidRotate. This branch writes into the shared matrix, not a local one.
            TypeTransitionCamera.CAMERA_SPIN_CLOCKWISE -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                if (hashMapObjectData.containsKey(key)) {
                    // clear canvas
                    (hashMapObjectData[key] as SpinClockwise).clearCanvas()
                    // Half the transition length, shared by the midpoint test and both angle
                    // windows.
                    val totalFrame = totalFrameForTransition / 2
                    val bitmapFirstNew = (hashMapObjectData[key] as SpinClockwise)
                        .bitmapFirstNew!!
                    val bitmapSecondNew = (hashMapObjectData[key] as SpinClockwise)
                        .bitmapSecondNew!!
                    val canvasTmp = (hashMapObjectData[key] as SpinClockwise)
                        .canvasTmp!!
                    val bitmapTmp = (hashMapObjectData[key] as SpinClockwise)
                        .bitmapTmp!!

                    // Shift applied to the bitmap before it is turned.
                    val pMidTranslate = (hashMapObjectData[key] as SpinClockwise)
                        .pMidTranslate!!

                    // Pivot of the rotation. Because the rotation is post-applied after the shift,
                    // this point is in buffer coordinates, not in the bitmap's own.
                    val pMidRotate = (hashMapObjectData[key] as SpinClockwise)
                        .pMidRotate!!

                    val path3 = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(200f, 0.8f)
                        close()
                    }
                    // Alpha from the 255-to-200 path over the whole window.
                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path3
                    )
                    // Left in the shared paint; only the composite at the end of the branch uses
                    // it.
                    paint.setAlpha(pointFAlpha.x.toInt())

                    val interpolator = EasingInterpolator(Ease.QUAD_IN)

                    // Inclusive midpoint test; frames outside the first-half window take the else
                    // branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {
                        // Angle from 0 to 180. Positive degrees turn clockwise on an Android
                        // canvas, whose y axis points down.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            0f,
                            180f,
                            interpolator
                        )

                        // setTranslate replaces the whole matrix, so the shift is applied first
                        // and postRotate then adds the turn after it.
                        matrix.reset()
                        matrix.setTranslate(pMidTranslate.x, pMidTranslate.y)
                        matrix.postRotate(
                            valueIn,
                            pMidRotate.x,
                            pMidRotate.y
                        )
                        // Null paint, so the fade is applied only once, at the final composite.
                        canvasTmp.drawBitmap(
                            bitmapFirstNew,
                            matrix,
                            null
                        )
                    } else {
                        // Local QUAD_OUT for the second half; the first half used QUAD_IN.
                        val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                        // Continues from 180 to 360, so the two halves together make a full turn
                        // and the last frame has the same orientation as 0 degrees.
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            180f,
                            360f,
                            interpolatorOut
                        )
                        // Rebuilt on each call from the shift and the new angle, so nothing from
                        // the first half carries over.
                        matrix.reset()
                        matrix.setTranslate(pMidTranslate.x, pMidTranslate.y)
                        matrix.postRotate(
                            valueOut,
                            pMidRotate.x,
                            pMidRotate.y
                        )
                        canvasTmp.drawBitmap(
                            bitmapSecondNew,
                            matrix,
                            null
                        )
                    }


                    // This reset is required: the matrix still holds the shift and rotation used
                    // for canvasTmp, and drawing bitmapTmp with them would move and turn the whole
                    // composite.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapTmp, matrix, paint

                    )

                }
            }
            // Counter-clockwise spin: the same steps as clockwise with negated angles, 0 to -180
            // and then -180 to -360. It reads its data as SpinClockwise, so the entry stored for
            // this type must be a SpinClockwise or the cast throws.
            TypeTransitionCamera.CAMERA_SPIN_COUNTER_CLOCKWISE -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                if (hashMapObjectData.containsKey(key)) {
                    // clear canvas
                    (hashMapObjectData[key] as SpinClockwise).clearCanvas()
                    // Half the transition length, shared by the midpoint test and both angle
                    // windows.
                    val totalFrame = totalFrameForTransition / 2
                    val bitmapFirstNew = (hashMapObjectData[key] as SpinClockwise)
                        .bitmapFirstNew!!
                    val bitmapSecondNew = (hashMapObjectData[key] as SpinClockwise)
                        .bitmapSecondNew!!
                    val canvasTmp = (hashMapObjectData[key] as SpinClockwise)
                        .canvasTmp!!
                    val bitmapTmp = (hashMapObjectData[key] as SpinClockwise)
                        .bitmapTmp!!

                    // Shift applied to the bitmap before the turn.
                    val pMidTranslate = (hashMapObjectData[key] as SpinClockwise)
                        .pMidTranslate!!

                    // Pivot in buffer coordinates, since the rotation is applied after the shift.
                    val pMidRotate = (hashMapObjectData[key] as SpinClockwise)
                        .pMidRotate!!

                    val path3 = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(200f, 0.8f)
                        close()
                    }
                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        path3
                    )
                    // Left in the shared paint; only the composite at the end of the branch uses
                    // it.
                    paint.setAlpha(pointFAlpha.x.toInt())

                    val interpolator = EasingInterpolator(Ease.QUAD_IN)

                    // Inclusive midpoint test; frames outside the first-half window take the else
                    // branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {
                        // Negative degrees turn counter-clockwise on the y-down canvas.
                        val valueIn = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            0f,
                            -180f,
                            interpolator
                        )

                        // setTranslate replaces the whole matrix; postRotate then adds the turn
                        // after the shift.
                        matrix.reset()
                        matrix.setTranslate(pMidTranslate.x, pMidTranslate.y)
                        matrix.postRotate(
                            valueIn,
                            pMidRotate.x,
                            pMidRotate.y
                        )
                        canvasTmp.drawBitmap(
                            bitmapFirstNew,
                            matrix,
                            null
                        )
                    } else {
                        val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                        // From -180 to -360, completing a full counter-clockwise turn by the end
                        // frame.
                        val valueOut = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            -180f,
                            -360f,
                            interpolatorOut
                        )
                        matrix.reset()
                        matrix.setTranslate(pMidTranslate.x, pMidTranslate.y)
                        matrix.postRotate(
                            valueOut,
                            pMidRotate.x,
                            pMidRotate.y
                        )
                        canvasTmp.drawBitmap(
                            bitmapSecondNew,
                            matrix,
                            null
                        )
                    }


                    // Required: the shared matrix still holds the shift and rotation used for
                    // canvasTmp.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapTmp, matrix, paint

                    )

                }
            }

            // Diagonal slide toward the top-left: in both halves the bitmap is shifted by minus x
            // and minus y, with x from 0 to the width and y from 0 to the height. Here the alpha
            // is computed after the buffer draw, which has no effect on the result because the
            // buffer draws use a null paint.
            TypeTransitionCamera.CAMERA_TOP_LEFT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                if (hashMapObjectData.containsKey(key)) {

                    // clear canvas
                    (hashMapObjectData[key] as TopLeft).clearCanvas()

                    val bitmapFirstNew = (hashMapObjectData[key] as TopLeft)
                        .bitmapFirstNew!!
                    val bitmapSecondNew = (hashMapObjectData[key] as TopLeft)
                        .bitmapSecondNew!!
                    val bitmapTmp = (hashMapObjectData[key] as TopLeft)
                        .bitmapTmp!!
                    val canvasTmp = (hashMapObjectData[key] as TopLeft)
                        .canvasTmp!!


                    val interpolator = EasingInterpolator(Ease.QUAD_IN)
                    // Half the transition length, shared by the midpoint test and all four value
                    // windows.
                    val totalFrame = totalFrameForTransition / 2
                    // Inclusive midpoint test; frames outside the first-half window take the else
                    // branch.
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {

                        // X and Y come from separate calls with the same frames and interpolator,
                        // so each frame reads both at the same point in their windows. On a
                        // 1080x1920 canvas the shift ends at (-1080, -1920), off the top-left
                        // corner.
                        val valueInX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            interpolator
                        )

                        val valueInY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameStartTransition + totalFrame,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            interpolator
                        )
                        // Written into the shared matrix, which is reset again before the
                        // composite.
                        matrix.reset()
                        matrix.setTranslate(-valueInX, -valueInY)
                        canvasTmp.drawBitmap(
                            bitmapFirstNew,
                            matrix,
                            null
                        )
                    } else {
                        // Local QUAD_OUT for the second half.
                        val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                        // The second half repeats the 0-to-width and 0-to-height ranges, so
                        // bitmapSecondNew starts in place at the midpoint and leaves toward the
                        // top-left.
                        val valueOutX = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.width.toFloat(),
                            interpolatorOut
                        )

                        val valueOutY = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition + totalFrame,
                            indexFrameEndTransition,
                            0f,
                            canvasTransition!!.height.toFloat(),
                            interpolatorOut
                        )
                        matrix.reset()
                        matrix.setTranslate(-valueOutX, -valueOutY)
                        canvasTmp.drawBitmap(
                            bitmapSecondNew,
                            matrix,
                            null
                        )
                    }


                    // Alpha path from 255 to 200, built only after the buffer has been drawn.
                    val pathFAlpha = Path().apply {
                        moveTo(255f, 1f)
                        lineTo(200f, 0.8f)
                        close()
                    }
                    val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        pathFAlpha
                    )
                    // Only the composite below uses this alpha.
                    paint.setAlpha(pointFAlpha.x.toInt())

                    // Reset so bitmapTmp is not drawn with the diagonal shift still in the shared
                    // matrix.
                    matrix.reset()
                    canvasTransition!!.drawBitmap(
                        bitmapTmp, matrix, paint
                    )

                }
            }
            // Diagonal slide toward the bottom-left. The flow matches CAMERA_TOP_LEFT, with X
            // running from 0 to the width and Y from the height to 0, both negated.
            TypeTransitionCamera.CAMERA_BOTTOM_LEFT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                // An early return with only the black fill drawn, the same outcome as the if-block
                // form used in the branches above.
                if (!hashMapObjectData.containsKey(key)) return
                // clear canvas
                (hashMapObjectData[key] as BottomLeft).clearCanvas()

                val bitmapFirstNew = (hashMapObjectData[key] as BottomLeft)
                    .bitmapFirstNew!!
                val bitmapSecondNew = (hashMapObjectData[key] as BottomLeft)
                    .bitmapSecondNew!!
                val bitmapTmp = (hashMapObjectData[key] as BottomLeft)
                    .bitmapTmp!!
                val canvasTmp = (hashMapObjectData[key] as BottomLeft)
                    .canvasTmp!!


                val interpolator = EasingInterpolator(Ease.QUAD_IN)
                // Half the transition length, shared by the midpoint test and all four value
                // windows.
                val totalFrame = totalFrameForTransition / 2
                // Inclusive midpoint test; frames outside the first-half window take the else
                // branch.
                if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {

                    val valueInX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameStartTransition + totalFrame,
                        0f,
                        canvasTransition!!.width.toFloat(),
                        interpolator
                    )

                    // Y falls from the height to 0. On a 1080x1920 canvas the shift goes from (0,
                    // -1920) at the start of the half to (-1080, 0) at its end.
                    val valueInY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameStartTransition + totalFrame,
                        canvasTransition!!.height.toFloat(),
                        0f,
                        interpolator
                    )
                    // Written into the shared matrix, which is reset again before the composite.
                    matrix.reset()
                    matrix.setTranslate(-valueInX, -valueInY)
                    canvasTmp.drawBitmap(
                        bitmapFirstNew,
                        matrix,
                        null
                    )

                } else {

                    // Local QUAD_OUT for the second half.
                    val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                    val valueOutX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrame,
                        indexFrameEndTransition,
                        0f,
                        canvasTransition!!.width.toFloat(),
                        interpolatorOut
                    )

                    // The second half uses the same height-to-0 range, so bitmapSecondNew starts
                    // at (0, -height) at the midpoint.
                    val valueOutY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrame,
                        indexFrameEndTransition,
                        canvasTransition!!.height.toFloat(),
                        0f,
                        interpolatorOut
                    )

                    matrix.reset()
                    matrix.setTranslate(-valueOutX, -valueOutY)
                    canvasTmp.drawBitmap(
                        bitmapSecondNew,
                        matrix,
                        null
                    )
                }

                // Alpha path from 255 to 200, built only after the buffer has been drawn.
                val pathFAlpha = Path().apply {
                    moveTo(255f, 1f)
                    lineTo(200f, 0.8f)
                    close()
                }
                val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition,
                    pathFAlpha

                )
                // Only the composite below uses this alpha.
                paint.setAlpha(pointFAlpha.x.toInt())

                // Reset so bitmapTmp is not drawn with the diagonal shift still in the shared
                // matrix.
                matrix.reset()
                canvasTransition!!.drawBitmap(
                    bitmapTmp, matrix, paint
                )
            }
            // Diagonal slide with X from the width to 0 and Y from 0 to the height, both negated,
            // and an early return when the key is missing.
            TypeTransitionCamera.CAMERA_TOP_RIGHT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                // Returns with only the black fill drawn when no object data is stored for this
                // photo.
                if (!hashMapObjectData.containsKey(key)) return
                // clear canvas
                (hashMapObjectData[key] as TopRight).clearCanvas()

                val bitmapFirstNew = (hashMapObjectData[key] as TopRight)
                    .bitmapFirstNew!!
                val bitmapSecondNew = (hashMapObjectData[key] as TopRight)
                    .bitmapSecondNew!!
                val bitmapTmp = (hashMapObjectData[key] as TopRight)
                    .bitmapTmp!!
                val canvasTmp = (hashMapObjectData[key] as TopRight)
                    .canvasTmp!!


                val interpolator = EasingInterpolator(Ease.QUAD_IN)
                // Half the transition length, shared by the midpoint test and all four value
                // windows.
                val totalFrame = totalFrameForTransition / 2
                // Inclusive midpoint test; frames outside the first-half window take the else
                // branch.
                if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {
                    // On a 1080x1920 canvas the shift goes from (-1080, 0) at the start of the
                    // half to (0, -1920) at its end.
                    val valueInX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameStartTransition + totalFrame,
                        canvasTransition!!.width.toFloat(),
                        0f,
                        interpolator
                    )

                    val valueInY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameStartTransition + totalFrame,
                        0f,
                        canvasTransition!!.height.toFloat(),
                        interpolator
                    )
                    // Written into the shared matrix, which is reset again before the composite.
                    matrix.reset()
                    matrix.setTranslate(-valueInX, -valueInY)
                    canvasTmp.drawBitmap(
                        bitmapFirstNew,
                        matrix,
                        null
                    )

                } else {
                    // Local QUAD_OUT for the second half.
                    val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                    // The second half repeats the same ranges, so bitmapSecondNew starts at
                    // (-width, 0) at the midpoint.
                    val valueOutX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrame,
                        indexFrameEndTransition,
                        canvasTransition!!.width.toFloat(),
                        0f,
                        interpolatorOut
                    )

                    val valueOutY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrame,
                        indexFrameEndTransition,
                        0f,
                        canvasTransition!!.height.toFloat(),
                        interpolatorOut
                    )
                    matrix.reset()
                    matrix.setTranslate(-valueOutX, -valueOutY)
                    canvasTmp.drawBitmap(
                        bitmapSecondNew,
                        matrix,
                        null
                    )
                }


                // Alpha path from 255 to 200, built only after the buffer has been drawn.
                val pathFAlpha = Path().apply {
                    moveTo(255f, 1f)
                    lineTo(200f, 0.8f)
                    close()
                }
                val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition,
                    pathFAlpha
                )
                // Only the composite below uses this alpha.
                paint.setAlpha(pointFAlpha.x.toInt())

                // Reset so bitmapTmp is not drawn with the diagonal shift still in the shared
                // matrix.
                matrix.reset()
                canvasTransition!!.drawBitmap(
                    bitmapTmp, matrix, paint
                )
            }
            // Diagonal slide with both X and Y running from the canvas size down to 0 and negated,
            // so the bitmap moves from (-width, -height) to (0, 0), entering from the top-left.
            TypeTransitionCamera.CAMERA_BOTTOM_RIGHT -> {
                canvasTransition!!.drawColor(Color.BLACK)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }

                // Returns with only the black fill drawn when no object data is stored for this
                // photo.
                if (!hashMapObjectData.containsKey(key)) return
                // clear canvas
                (hashMapObjectData[key] as BottomRight).clearCanvas()

                val bitmapFirstNew = (hashMapObjectData[key] as BottomRight)
                    .bitmapFirstNew!!
                val bitmapSecondNew = (hashMapObjectData[key] as BottomRight)
                    .bitmapSecondNew!!
                val bitmapTmp = (hashMapObjectData[key] as BottomRight)
                    .bitmapTmp!!
                val canvasTmp = (hashMapObjectData[key] as BottomRight)
                    .canvasTmp!!


                val interpolator = EasingInterpolator(Ease.QUAD_IN)
                // Half the transition length, shared by the midpoint test and all four value
                // windows.
                val totalFrame = totalFrameForTransition / 2
                // Inclusive midpoint test; frames outside the first-half window take the else
                // branch.
                if (indexFrameStartTransition <= indexFrame && indexFrame <= indexFrameStartTransition + totalFrame) {

                    // On a 1080x1920 canvas the shift starts at (-1080, -1920), fully off the
                    // canvas, and ends at (0, 0).
                    val valueInX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameStartTransition + totalFrame,
                        canvasTransition!!.width.toFloat(),
                        0f,
                        interpolator
                    )

                    val valueInY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameStartTransition + totalFrame,
                        canvasTransition!!.height.toFloat(),
                        0f,
                        interpolator
                    )
                    // Written into the shared matrix, which is reset again before the composite.
                    matrix.reset()
                    matrix.setTranslate(-valueInX, -valueInY)
                    canvasTmp.drawBitmap(
                        bitmapFirstNew,
                        matrix,
                        null
                    )

                } else {
                    // Local QUAD_OUT for the second half.
                    val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                    // The second half repeats the same ranges, so bitmapSecondNew also enters from
                    // the top-left.
                    val valueOutX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrame,
                        indexFrameEndTransition,
                        canvasTransition!!.width.toFloat(),
                        0f,
                        interpolatorOut
                    )

                    val valueOutY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrame,
                        indexFrameEndTransition,
                        canvasTransition!!.height.toFloat(),
                        0f,
                        interpolatorOut
                    )
                    matrix.reset()
                    matrix.setTranslate(-valueOutX, -valueOutY)
                    canvasTmp.drawBitmap(
                        bitmapSecondNew,
                        matrix,
                        null
                    )
                }


                // Alpha path from 255 to 200, built only after the buffer has been drawn.
                val pathFAlpha = Path().apply {
                    moveTo(255f, 1f)
                    lineTo(200f, 0.8f)
                    close()
                }
                val pointFAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    indexFrameStartTransition,
                    indexFrameEndTransition,
                    pathFAlpha

                )
                // Only the composite below uses this alpha.
                paint.setAlpha(pointFAlpha.x.toInt())

                // Reset so bitmapTmp is not drawn with the diagonal shift still in the shared
                // matrix.
                matrix.reset()
                canvasTransition!!.drawBitmap(
                    bitmapTmp, matrix, paint
                )
            }
            // Draws ten circle bitmaps straight onto canvasTransition, with no temporary buffer,
            // no clearCanvas and no midpoint split. Five S circles move by hide offsets, then five
            // F circles move by show offsets over them.
            TypeTransitionCamera.CAMERA_D3_SPACE -> {
                // Paint alpha is set to opaque here, so the circles do not draw with whatever
                // alpha paint last received.
                canvasTransition!!.drawColor(Color.BLACK)
                // Set before the null check, so full opacity is in place even when the branch
                // returns early.
                paint.setAlpha(255)
                if (bitmapFirst == null || bitmapSecond == null) {
                    return
                }
                // No clearCanvas call here; the black fill above is the only clearing this branch
                // does.
                if (hashMapObjectData.containsKey(key)) {
                    // All ten circle bitmaps must be non-null, or the !! throws
                    // NullPointerException.
                    val bitmapCircle1F = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle1F!!
                    val bitmapCircle2F = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle2F!!
                    val bitmapCircle3F = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle3F!!
                    val bitmapCircle4F = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle4F!!
                    val bitmapCircle5F = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle5F!!

                    val bitmapCircle1S = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle1S!!
                    val bitmapCircle2S = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle2S!!
                    val bitmapCircle3S = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle3S!!
                    val bitmapCircle4S = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle4S!!
                    val bitmapCircle5S = (hashMapObjectData[key] as D3SpaceTest).bitmapCircle5S!!

                    // Floats, so the offset arithmetic below that starts from these values uses
                    // float division.
                    val widthCanvas = canvasTransition!!.width.toFloat()
                    val heightCanvas = canvasTransition!!.height.toFloat()
                    // Every show offset uses QUAD_IN over the whole window; the hide offsets use
                    // QUAD_OUT.
                    val interpolator = EasingInterpolator(Ease.QUAD_IN)


                    // Circle 5F's range runs from minus half the width to four-thirds of the
                    // width; on a 1080-wide canvas that is -540 to 1440.
                    val valueShow2FirstX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        -canvasTransition!!.width / 2f,
                        widthCanvas * 4 / 3f,
                        interpolator

                    )

                    // Circles 4F to 1F each start centred horizontally, at width/2 minus their own
                    // half-width, and all aim for the same end, the width plus half of circle 2F's
                    // width. With a 1080-wide canvas and a 301-pixel circle 2F the end is 1080 +
                    // 150 = 1230, because Bitmap.width / 2 is integer division.
                    val valueShow1MSecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        widthCanvas / 2f - (bitmapCircle4F.width / 2f),
                        widthCanvas + (bitmapCircle2F.width / 2),
                        interpolator
                    )


                    // Starts where circle 3F is centred; same shared end point.
                    val valueShow2SecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        widthCanvas / 2f - (bitmapCircle3F.width / 2f),
                        widthCanvas + (bitmapCircle2F.width / 2),
                        interpolator
                    )

                    // Starts where circle 2F is centred; same shared end point.
                    val valueShow3SecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        widthCanvas / 2f - (bitmapCircle2F.width / 2f),
                        widthCanvas + (bitmapCircle2F.width / 2),
                        interpolator
                    )

                    // Starts where circle 1F is centred; same shared end point.
                    val valueShow4SecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameEndTransition,
                        widthCanvas / 2f - (bitmapCircle1F.width / 2f),
                        widthCanvas + (bitmapCircle2F.width / 2),
                        interpolator
                    )


                    // Each hide offset ends at the x where the matching show circle starts, except
                    // circle 5S, which ends at 0.
                    val interpolatorOut = EasingInterpolator(Ease.QUAD_OUT)
                    // value x
                    val valueHideFirstX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrameForTransition / 3,
                        indexFrameEndTransition,
                        -widthCanvas * 4 / 3f,
                        0f,
                        interpolatorOut

                    )

                    // This window starts a quarter of the way in. With 60 frames, circle 4S starts
                    // at offset 15, circles 5S, 3S and 2S at 20, and circle 1S at 12 (60 / 5).
                    val valueHide1MSecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrameForTransition / 4,
                        indexFrameEndTransition,
                        -widthCanvas * 4 / 3f,
                        widthCanvas / 2f - (bitmapCircle4F.width / 2f),
                        interpolatorOut
                    )


                    // From -1440 to circle 3F's centred x on a 1080-wide canvas, starting a third
                    // of the way in.
                    val valueHide2SecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrameForTransition / 3,
                        indexFrameEndTransition,
                        -widthCanvas * 4 / 3f,
                        widthCanvas / 2f - (bitmapCircle3F.width / 2f),
                        interpolatorOut
                    )

                    // Same start frame as circles 5S and 3S, ending at circle 2F's centred x.
                    val valueHide3SecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrameForTransition / 3,
                        indexFrameEndTransition,
                        -widthCanvas * 4 / 3f,
                        widthCanvas / 2f - (bitmapCircle2F.width / 2f),
                        interpolatorOut
                    )

                    // Since widthCanvas is a Float, -widthCanvas * 4 / 3 is float division and
                    // equals the / 3f form above: -1440 for a width of 1080.
                    val valueHide4SecondX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition + totalFrameForTransition / 5,
                        indexFrameEndTransition,
                        -widthCanvas * 4 / 3,
                        widthCanvas / 2f - (bitmapCircle1F.width / 2f),
                        interpolatorOut
                    )

                    // draw
                    matrix.reset()
                    // Circles 5S and 5F keep y at 0; the other circles are centred vertically.
                    matrix.setTranslate(valueHideFirstX, 0f)
                    canvasTransition!!.drawBitmap(bitmapCircle5S, matrix, paint)

                    matrix.reset()
                    // The vertical position of circle 4S uses circle 4F's height, so the S and F
                    // circles of the same number need the same height to line up.
                    matrix.setTranslate(valueHide1MSecondX, heightCanvas / 2f - (bitmapCircle4F.height / 2f))
                    canvasTransition!!.drawBitmap(bitmapCircle4S, matrix, paint)

                    matrix.reset()
                    // Centred using circle 3F's height.
                    matrix.setTranslate(valueHide2SecondX, heightCanvas / 2f - (bitmapCircle3F.height / 2f))
                    canvasTransition!!.drawBitmap(bitmapCircle3S, matrix, paint)

                    matrix.reset()
                    // Centred using circle 2F's height.
                    matrix.setTranslate(valueHide3SecondX, heightCanvas / 2f - (bitmapCircle2F.height / 2f))
                    canvasTransition!!.drawBitmap(bitmapCircle2S, matrix, paint)

                    matrix.reset()
                    // Centred using circle 1F's height; drawn last of the S set, so it sits on top
                    // of the other S circles.
                    matrix.setTranslate(valueHide4SecondX, heightCanvas / 2f - (bitmapCircle1F.height / 2f))
                    canvasTransition!!.drawBitmap(bitmapCircle1S, matrix, paint)

                    // draw Show

                    matrix.reset()
                    // The show circles are drawn after the hide circles, so where they overlap the
                    // F circles cover the S circles. Within each set the lower-numbered circles
                    // are drawn later and sit on top.
                    matrix.setTranslate(valueShow2FirstX,0f)
                    canvasTransition!!.drawBitmap(
                        bitmapCircle5F, matrix, paint
                    )

                    matrix.reset()
                    // Same vertical centring as circle 4S, so the pair shares one horizontal line.
                    matrix.setTranslate(valueShow1MSecondX,heightCanvas / 2f - (bitmapCircle4F.height / 2f))
                    canvasTransition!!.drawBitmap(
                        bitmapCircle4F, matrix, paint
                    )

                    matrix.reset()
                    // Same vertical centring as circle 3S.
                    matrix.setTranslate(valueShow2SecondX, heightCanvas / 2f - (bitmapCircle3F.height / 2f))
                    canvasTransition!!.drawBitmap(
                        bitmapCircle3F, matrix, paint
                    )

                    matrix.reset()
                    // Same vertical centring as circle 2S.
                    matrix.setTranslate(valueShow3SecondX, heightCanvas / 2f - (bitmapCircle2F.height / 2f))
                    canvasTransition!!.drawBitmap(
                        bitmapCircle2F, matrix, paint
                    )

                    matrix.reset()
                    // Drawn last of all, so circle 1F is topmost wherever circles overlap.
                    matrix.setTranslate(valueShow4SecondX, heightCanvas / 2f - (bitmapCircle1F.height / 2f))
                    canvasTransition!!.drawBitmap(
                        bitmapCircle1F, matrix, paint
                    )
                }
            }

            else -> {

            }
        }
    }
}
