/*
 * Draws one frame of a photo-to-photo transition onto canvasTransition, choosing how to draw it
 * from the TypeTransitionEffect passed to drawTransitionEffect. The method reads members that this
 * object inherits rather than declares: the current frame indexFrame, the transition's start
 * frame, end frame and length, the photos bitmapFirst and bitmapSecond, and a shared matrix, paint
 * and easingInterpolator. Most branches look up this photo's entry in hashMapObjectData by its id
 * and cast it to an effect class that holds scratch bitmaps, canvases and matrices. They draw into
 * those scratch canvases and then draw the result onto canvasTransition. canvasTransition is read
 * with !!, so it must be set before the call. The shared paint, matrix and easingInterpolator keep
 * whatever a branch assigns, so one effect's settings carry into later frames and into other
 * effects.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.objectdata.effect.DiagonalSlices
import g3.version2.photos.transition.objectdata.effect.EffectBlackSmoke
import g3.version2.photos.transition.objectdata.effect.EffectGlare3
import g3.version2.photos.transition.objectdata.effect.HorizontalSlice
import g3.version2.photos.transition.objectdata.effect.LightBeam
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit1
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit2
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit3
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit4
import g3.version2.photos.transition.objectdata.effect.VerticalSlices
import g3.version2.photos.transition.objectdata.effect.WhirlpoolMosaic
import g3.version2.photos.transition.objectdata.effect.WhiteSmoke
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * Because this is a Kotlin object, there is one instance, and every caller shares its inherited
 * frame indices, bitmaps, paint, matrix and easing state. Whatever one call writes to those
 * members is what the next call reads.
 */
object TransitionEffect : BaseTransition() {

    /**
     * Draws the frame for the given type. Most branches draw only when hashMapObjectData holds an
     * entry for this photo's id, and they cast that entry with as, so an entry of the wrong class
     * for the chosen type throws ClassCastException. STRETCH_LEFT and STRETCH_RIGHT do not use the
     * map. Some branches fill or clear canvasTransition before the lookup, so they still change
     * the canvas when the entry is missing. Types with no branch draw nothing.
     */
    fun drawTransitionEffect(type: TypeTransitionEffect) {
        // This is the key into hashMapObjectData. The effect object for this photo must already be
        // stored under it, with the class the chosen branch casts to.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto
        when (type) {
            // Slides a smoke bitmap upward, centred horizontally, from objectEffectBlackSmoke.top
            // to minus heightBitmapSmoke. In the late part of the transition it also fades the
            // bitmap, scales it up and steers it toward x 500. Unlike WHITE_SMOKE, this branch
            // does not check bitmapFirst or bitmapSecond first.
            TypeTransitionEffect.BLACK_SMOKE -> {
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    val objectEffectBlackSmoke =
                        (hashMapObjectData[idItemPhoto]!! as EffectBlackSmoke)
                    val bitmapBlackSmoke = objectEffectBlackSmoke.bitmapTmp
                    // A new Paint is made on each frame and starts at full alpha (255), so the
                    // smoke is opaque until the late phase assigns an alpha. Nothing set on it
                    // reaches the shared paint.
                    val paint = Paint()
                    // The x value centres the bitmap: (canvas width - bitmap width) / 2f, for
                    // example (1080 - 600) / 2 = 240. pointTo uses the same x, so the early motion
                    // is purely vertical.
                    var pointFrom = PointF(
                        (canvasTransition!!.width - objectEffectBlackSmoke.bitmapTmp!!.width) / 2f,
                        objectEffectBlackSmoke.top.toFloat()
                    )
                    // The target y is minus heightBitmapSmoke, so the motion carries the bitmap's
                    // top edge that far above the canvas top.
                    var pointTo = PointF(
                        (canvasTransition!!.width - objectEffectBlackSmoke.bitmapTmp!!.width) / 2f,
                        -objectEffectBlackSmoke.heightBitmapSmoke
                    )
                    // This assigns the shared easingInterpolator. Later frames, and any branch
                    // that passes the field without setting it first (SPLIT_1 to SPLIT_4), use
                    // QUAD_IN_OUT until something else replaces it.
                    easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
                    // pointCurrent is the early-phase position for this frame. The late phase
                    // below starts its own motion from this point's y.
                    var pointCurrent = move(
                        indexFrame,
                        indexFrameStartTransition,
                        totalFrameForTransition,
                        pointFrom,
                        pointTo,
                        easingInterpolator
                    )
                    // The matrix is stored on the effect object and reused on every frame.
                    // Resetting it here stops the previous frame's scale and translation from
                    // piling up.
                    objectEffectBlackSmoke.matrix.reset()
                    // This starts the late phase. Kotlin evaluates totalFrameForTransition / 3 * 2
                    // left to right with integer division. For 31 frames that is 10 * 2 = 20, not
                    // 20.67, so with the end at frame 100 the phase begins at frame 80.
                    if (indexFrame >= indexFrameEndTransition - totalFrameForTransition / 3 * 2) {
                        // The fade is given a start frame of end minus half the frames, with
                        // values from 255f to 0f. That is later than the late phase's own start:
                        // for 30 frames it is end - 15 against end - 20.
                        paint.alpha = indexFrame.alpha(
                            indexFrameEndTransition - totalFrameForTransition / 2,
                            totalFrameForTransition,
                            255f,
                            0f
                        )
                        // scale takes its arguments in the order the STRETCH branches show by
                        // name: start frame, frame count, from value, to value. Here it goes from
                        // 1f to 2f, starting at the late-phase start.
                        val scale = indexFrame.scale(
                            indexFrameEndTransition - totalFrameForTransition / 3 * 2,
                            totalFrameForTransition,
                            1f,
                            2f
                        )
                        // The scale is posted before the translation, so it scales about the
                        // origin. The bitmap's top-left corner still lands on pointCurrent, and
                        // the bitmap grows right and down from there.
                        objectEffectBlackSmoke.matrix.postScale(scale, scale)
                        // pointFrom is rebuilt from this frame's early-phase y. The late motion
                        // therefore starts from wherever the early motion has got to at each
                        // frame, not from a fixed point.
                        pointFrom = PointF(
                            (canvasTransition!!.width - objectEffectBlackSmoke.bitmapTmp!!.width) / 2f,
                            pointCurrent.y
                        )
                        // The x expression cancels to 0 / 2f + 500, so the target x is 500 for any
                        // canvas width. The target y matches the early target.
                        pointTo = PointF(
                            (canvasTransition!!.width - canvasTransition!!.width) / 2f + 500,
                            -objectEffectBlackSmoke.heightBitmapSmoke
                        )
                        // This overwrites pointCurrent, so in the late phase only this second
                        // motion sets the translation applied below.
                        pointCurrent = move(
                            indexFrame,
                            indexFrameEndTransition - totalFrameForTransition / 3 * 2,
                            totalFrameForTransition,
                            pointFrom,
                            pointTo,
                            easingInterpolator
                        )
                    }
                    // The translation is posted after the scale, so it is not itself scaled. The
                    // bitmap's top-left lands exactly on pointCurrent.
                    objectEffectBlackSmoke.matrix.postTranslate(pointCurrent.x, pointCurrent.y)
                    bitmapBlackSmoke?.let {
                        canvasTransition!!.drawBitmap(
                            it,
                            objectEffectBlackSmoke.matrix,
                            paint
                        )
                    }
                }
            }
            // Uses the same motion, fade and scale steps as BLACK_SMOKE, applied to a WhiteSmoke
            // entry. This branch draws only when both bitmapFirst and bitmapSecond are non-null.
            TypeTransitionEffect.WHITE_SMOKE -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectEffectWhiteSmoke =
                            (hashMapObjectData[idItemPhoto]!! as WhiteSmoke)
                        val bitmapSmoke = objectEffectWhiteSmoke.bitmapTmp
                        // As in BLACK_SMOKE, a fresh Paint at alpha 255 keeps the fade off the
                        // shared paint.
                        val paint = Paint()
                        var pointFrom = PointF(
                            (canvasTransition!!.width - objectEffectWhiteSmoke.bitmapTmp!!.width) / 2f,
                            objectEffectWhiteSmoke.top.toFloat()
                        )
                        var pointTo = PointF(
                            (canvasTransition!!.width - objectEffectWhiteSmoke.bitmapTmp!!.width) / 2f,
                            -objectEffectWhiteSmoke.heightBitmapSmoke
                        )
                        // This also overwrites the shared easingInterpolator with QUAD_IN_OUT,
                        // which later SPLIT branches pick up.
                        easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
                        var pointCurrent = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            pointFrom,
                            pointTo,
                            easingInterpolator
                        )
                        // The matrix lives on the WhiteSmoke entry, so it must be reset before
                        // this frame's scale and translation are posted.
                        objectEffectWhiteSmoke.matrix.reset()
                        // Same integer arithmetic as in BLACK_SMOKE. With 30 frames ending at
                        // frame 130, the late phase covers frames 110 onward, and the fade is
                        // given a start frame of 115.
                        if (indexFrame >= indexFrameEndTransition - totalFrameForTransition / 3 * 2) {
                            paint.alpha = indexFrame.alpha(
                                indexFrameEndTransition - totalFrameForTransition / 2,
                                totalFrameForTransition,
                                255f,
                                0f
                            )
                            val scale = indexFrame.scale(
                                indexFrameEndTransition - totalFrameForTransition / 3 * 2,
                                totalFrameForTransition,
                                1f,
                                2f
                            )
                            objectEffectWhiteSmoke.matrix.postScale(scale, scale)
                            pointFrom = PointF(
                                (canvasTransition!!.width - objectEffectWhiteSmoke.bitmapTmp!!.width) / 2f,
                                pointCurrent.y
                            )
                            // As in BLACK_SMOKE, the x cancels to 500 whatever the canvas width.
                            pointTo = PointF(
                                (canvasTransition!!.width - canvasTransition!!.width) / 2f + 500,
                                -objectEffectWhiteSmoke.heightBitmapSmoke
                            )
                            pointCurrent = move(
                                indexFrame,
                                indexFrameEndTransition - totalFrameForTransition / 3 * 2,
                                totalFrameForTransition,
                                pointFrom,
                                pointTo,
                                easingInterpolator
                            )
                        }
                        // Posted after the scale, so the top-left corner of the scaled smoke lands
                        // on pointCurrent.
                        objectEffectWhiteSmoke.matrix.postTranslate(pointCurrent.x, pointCurrent.y)
                        bitmapSmoke?.let {
                            canvasTransition!!.drawBitmap(
                                it,
                                objectEffectWhiteSmoke.matrix,
                                paint
                            )
                        }
                    }
                }
            }
            // Shows bitmapFirst through the mosaic that WhirlpoolMosaic.getBitmap returns while
            // zooming in. From the halfway frame on, it shows bitmapSecond the same way while
            // zooming back out. Both photos are read with !!, so they must be non-null whenever
            // this type is drawn and an entry exists.
            TypeTransitionEffect.WHIRLPOOL -> {
                if (hashMapObjectData.containsKey(idItemPhoto)) {
                    // The black fill comes first, so any area the scaled bitmap leaves uncovered
                    // is black rather than left from the previous frame.
                    canvasTransition!!.drawColor(Color.BLACK)
                    val objectEffectWhirlpoolMosaic =
                        hashMapObjectData[idItemPhoto]!! as WhirlpoolMosaic

                    // The halfway frame is measured back from the end. For 20 frames ending at
                    // frame 120, it is 110. The scale-up range below is measured forward from the
                    // start (start + total / 2), so the two agree only when the end equals start
                    // plus total.
                    val indexFrameHalfTransition =
                        indexFrameEndTransition - totalFrameForTransition / 2
                    // Both scale values are computed on every frame. Only the one that matches the
                    // branch taken below reaches the matrix.
                    val scaleUpTransition = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameStartTransition,
                        indexFrameStartTransition + totalFrameForTransition / 2,
                        1f,
                        1.2f
                    )
                    // This is given the range 1.2f to 1.0f over the second half, starting from the
                    // value the scale-up range finishes at.
                    val scaleDownTransition = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        indexFrameHalfTransition,
                        indexFrameEndTransition,
                        1.2f,
                        1.0f
                    )
                    var bitmapTmp: Bitmap?
                    var pixelRadius: Float
                    // The range is inclusive, so the halfway frame itself takes this first branch.
                    // Every frame outside start..half, including any before the start, takes the
                    // else branch and draws bitmapSecond.
                    if (indexFrame in indexFrameStartTransition..indexFrameHalfTransition) {
                        // pixelRadius goes to getBitmap together with the photo. In the first half
                        // it is given the range 1.0f at the start frame to 0.6f at the halfway
                        // frame.
                        pixelRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameHalfTransition,
                            1.0f,
                            0.6f
                        )
                        bitmapTmp = objectEffectWhirlpoolMosaic.getBitmap(pixelRadius, bitmapFirst!!)
                        // setScale with a pivot keeps the canvas centre fixed, so the zoom spreads
                        // out from the middle. It replaces whatever the shared matrix held before.
                        matrix.setScale(
                            scaleUpTransition,
                            scaleUpTransition,
                            canvasTransition!!.width / 2f,
                            canvasTransition!!.height / 2f
                        )
                    } else {
                        // In the second half, pixelRadius is given the range 1.0f to 0.0f over
                        // half..end, so the mosaic restarts from 1.0f rather than continuing from
                        // 0.6f.
                        pixelRadius = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameHalfTransition,
                            indexFrameEndTransition,
                            1.0f,
                            0.0f
                        )
                        // The same centre pivot is used as in the first half, so the zoom-out
                        // shrinks toward the middle.
                        matrix.setScale(
                            scaleDownTransition,
                            scaleDownTransition,
                            canvasTransition!!.width / 2f,
                            canvasTransition!!.height / 2f
                        )
                        bitmapTmp = objectEffectWhirlpoolMosaic.getBitmap(pixelRadius, bitmapSecond!!)
                    }
                    // The bitmap is drawn with the shared matrix just set and a null paint, so
                    // whatever the shared paint carries has no effect here.
                    canvasTransition!!.drawBitmap(bitmapTmp!!, matrix, null)
                }
            }
            // Splits the transition into ten windows of time frames each. Every window redraws a
            // photo onto canvasTmp: bitmapFirst in the first six windows, bitmapSecond in the last
            // four. It then covers the photo with a full-size rectangle drawn with the shared
            // paint, whose alpha changes across the window. The rectangle is either a solid colour
            // with normal blending or a diagonal gradient with SCREEN or LIGHTEN blending. Finally
            // bitmapTmp is drawn onto canvasTransition.
            TypeTransitionEffect.GLARE3 -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectEffectGlare3 = (hashMapObjectData[idItemPhoto]!! as EffectGlare3)
                        val canvasTmp = objectEffectGlare3.canvasTmp!!
                        val bitmapTmp = objectEffectGlare3.bitmapTmp!!
                        // time uses integer division. For 25 frames it is 2, so the nine fixed
                        // windows end at start + 18 and the last window runs from there to
                        // indexFrameEndTransition. For fewer than 10 frames time is 0. Every fixed
                        // window then shrinks to the start frame itself, and all other frames
                        // reach only the last window.
                        val time = totalFrameForTransition / 10
                        // The ranges include both ends, so each boundary frame (start + time,
                        // start + time * 2, and so on) falls in two neighbouring windows. Both
                        // run, in order, and the later window's rectangle ends up on top and
                        // leaves its settings on paint.
                        if (indexFrame in indexFrameStartTransition..indexFrameStartTransition + time) {
                            // paint is not created in this branch. The color, alpha, shader and
                            // xfermode assigned here stay on it for later windows and later calls
                            // until overwritten; the shader and xfermode are cleared here and in
                            // the sixth window.
                            paint.color = Color.parseColor("#e8f0f1")
                            paint.shader = null
                            paint.xfermode = null
                            // Alpha is assigned after color because setting the colour also
                            // replaces the paint's alpha with the colour's own. Swapping the two
                            // lines would lose the 0f to 70f value.
                            paint.alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + time,
                                0f,
                                70f
                            ).toInt()
                            // The photo is drawn with the shared matrix and a fresh Paint, so the
                            // overlay settings on paint (alpha, shader, xfermode) never touch the
                            // photo itself. Redrawing it on every frame lays the rectangle over a
                            // newly drawn photo, wherever the photo covers canvasTmp.
                            canvasTmp.drawBitmap(bitmapFirst!!, matrix, Paint())
                            // The rectangle takes its size from canvasTransition, not from
                            // canvasTmp. It covers all of canvasTmp only when canvasTmp is no
                            // larger than canvasTransition.
                            canvasTmp.drawRect(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The second window sets a new colour with alpha from 70f to 150f. It
                        // leaves shader and xfermode untouched, so they are as the first window or
                        // an earlier call left them.
                        if (indexFrame in (indexFrameStartTransition + time)..indexFrameStartTransition + time * 2) {
                            paint.color = Color.parseColor("#0a7db8")
                            paint.alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time,
                                indexFrameStartTransition + time * 2,
                                70f,
                                150f
                            ).toInt()
                            canvasTmp.drawBitmap(bitmapFirst!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The third window's alpha begins at 90f, while the second window ends at
                        // 150f. On the shared boundary frame, this window runs second, so its
                        // value is the one that stays.
                        if (indexFrame in (indexFrameStartTransition + time * 2)..indexFrameStartTransition + time * 3) {
                            paint.color = Color.parseColor("#7fdbef")
                            paint.alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 2,
                                indexFrameStartTransition + time * 3,
                                90f,
                                180f
                            ).toInt()
                            // This xfermode stays on paint for later windows until the
                            // solid-colour window at time * 5 clears it.
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                            canvasTmp.drawBitmap(bitmapFirst!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The fourth window replaces the solid colour with a LinearGradient
                        // running from the top-left corner to the bottom-right corner of
                        // canvasTransition. With a shader set, the shader supplies the colour and
                        // paint.alpha still scales it. The stops at 0.4f and 0.6f keep the first
                        // colour solid over the first 40 percent of the diagonal and the second
                        // over the last 40 percent. CLAMP extends the end colours.
                        if (indexFrame in (indexFrameStartTransition + time * 3)..indexFrameStartTransition + time * 4) {
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 3,
                                indexFrameStartTransition + time * 4,
                                100f,
                                200f
                            ).toInt()
                            // A new LinearGradient, and below a new PorterDuffXfermode, is created
                            // on every frame of this window and of each later gradient window.
                            paint.shader = LinearGradient(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                intArrayOf(
                                    Color.parseColor("#7fdbef"),
                                    Color.parseColor("#e9f1f3")
                                ),
                                floatArrayOf(0.4f, 0.6f),
                                Shader.TileMode.CLAMP
                            )
                            paint.alpha = alpha
                            // SCREEN combines overlay and photo as 1 - (1 - overlay) * (1 - photo)
                            // per channel. The result is never darker than the photo, so this
                            // overlay can only lighten it.
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                            canvasTmp.drawBitmap(bitmapFirst!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The fifth window uses the same gradient geometry, SCREEN blend and 100f
                        // to 200f alpha as the fourth, with a different first colour.
                        if (indexFrame in (indexFrameStartTransition + time * 4)..indexFrameStartTransition + time * 5) {
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 4,
                                indexFrameStartTransition + time * 5,
                                100f,
                                200f
                            ).toInt()
                            // The gradient's end points follow canvasTransition's size on every
                            // frame, so it keeps spanning the diagonal if that canvas changes
                            // size.
                            paint.shader = LinearGradient(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                intArrayOf(
                                    Color.parseColor("#4ee53a"),
                                    Color.parseColor("#e9f1f3")
                                ),
                                floatArrayOf(0.4f, 0.6f),
                                Shader.TileMode.CLAMP
                            )
                            paint.alpha = alpha
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                            canvasTmp.drawBitmap(bitmapFirst!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The sixth window clears shader and xfermode and lays a solid colour with
                        // normal blending at alpha 245f to 255f out of 255. That almost fully
                        // hides the photo beneath. It is also the last window drawn over
                        // bitmapFirst.
                        if (indexFrame in (indexFrameStartTransition + time * 5)..indexFrameStartTransition + time * 6) {
                            paint.color =
                                Color.parseColor("#ffffdc")
                            paint.shader = null
                            paint.xfermode = null
                            paint.alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 5,
                                indexFrameStartTransition + time * 6,
                                245f,
                                255f
                            ).toInt()
                            canvasTmp.drawBitmap(bitmapFirst!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // From this window on, bitmapSecond is drawn under the overlay. The shader
                        // and SCREEN blend have to be set again because the sixth window cleared
                        // them.
                        if (indexFrame in (indexFrameStartTransition + time * 6)..indexFrameStartTransition + time * 7) {
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 6,
                                indexFrameStartTransition + time * 7,
                                100f,
                                200f
                            ).toInt()
                            paint.shader = LinearGradient(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                intArrayOf(
                                    Color.parseColor("#4ee53a"),
                                    Color.parseColor("#e9f1f3")
                                ),
                                floatArrayOf(0.4f, 0.6f),
                                Shader.TileMode.CLAMP
                            )
                            paint.alpha = alpha
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                            // This is the first window to draw bitmapSecond. It keeps the gradient
                            // colours of the fifth window while the photo underneath changes.
                            canvasTmp.drawBitmap(bitmapSecond!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The eighth window returns to the fourth window's gradient colours, now
                        // over bitmapSecond, with the same 100f to 200f alpha.
                        if (indexFrame in (indexFrameStartTransition + time * 7)..indexFrameStartTransition + time * 8) {
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 7,
                                indexFrameStartTransition + time * 8,
                                100f,
                                200f
                            ).toInt()
                            paint.shader = LinearGradient(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                intArrayOf(
                                    Color.parseColor("#7fdbef"),
                                    Color.parseColor("#e9f1f3")
                                ),
                                floatArrayOf(0.4f, 0.6f),
                                Shader.TileMode.CLAMP
                            )
                            paint.alpha = alpha
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                            canvasTmp.drawBitmap(bitmapSecond!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The ninth window uses stops at 0.4f and 0.5f, a narrower blend band than
                        // the other gradients, between two further colours.
                        if (indexFrame in (indexFrameStartTransition + time * 8)..indexFrameStartTransition + time * 9) {
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 8,
                                indexFrameStartTransition + time * 9,
                                100f,
                                200f
                            ).toInt()
                            paint.shader = LinearGradient(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                intArrayOf(
                                    Color.parseColor("#e66c1a"),
                                    Color.parseColor("#1ae65d")
                                ),
                                floatArrayOf(0.4f, 0.5f),
                                Shader.TileMode.CLAMP
                            )
                            paint.alpha = alpha
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                            canvasTmp.drawBitmap(bitmapSecond!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // The last window runs up to indexFrameEndTransition and takes in any
                        // frames left over by the integer division that set time. Its alpha goes
                        // from 100f down to 0f.
                        if (indexFrame in (indexFrameStartTransition + time * 9)..indexFrameEndTransition) {
                            val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + time * 9,
                                indexFrameEndTransition,
                                100f,
                                0f
                            ).toInt()
                            paint.shader = LinearGradient(
                                0f,
                                0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                intArrayOf(
                                    Color.parseColor("#f47a4d"),
                                    Color.parseColor("#d3ee40")
                                ),
                                floatArrayOf(0.4f, 0.6f),
                                Shader.TileMode.CLAMP
                            )
                            paint.alpha = alpha
                            // LIGHTEN keeps the lighter of overlay and photo in each channel. At
                            // alpha 0 the rectangle leaves the photo unchanged, so bitmapSecond is
                            // shown unchanged by the end of the window.
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
                            canvasTmp.drawBitmap(bitmapSecond!!, matrix, Paint())
                            canvasTmp.drawRect(
                                0f, 0f,
                                canvasTransition!!.width.toFloat(),
                                canvasTransition!!.height.toFloat(),
                                paint
                            )
                        }
                        // This draw runs on every call of this branch, even on frames outside
                        // every window. It uses the shared matrix and a fresh Paint, so the
                        // overlay settings on paint do not reach canvasTransition.
                        canvasTransition!!.drawBitmap(bitmapTmp, matrix, Paint())
                    }
                }
            }
            // Draws bitmapSecond first. It then copies bitmapFirst onto the LightBeam's
            // canvasMask, XORs bitmapRotate onto that copy through the shared matrix, and adds two
            // beam images along the rectangle's long edges. Finally it draws bitmapMask on top.
            // Over the transition the rectangle first grows in length, then turns, and from a
            // third of the way the gap between the beams widens.
            TypeTransitionEffect.LIGHT_BEAM -> {
                // This is drawn with the shared matrix and paint before XOR is assigned below. The
                // branch clears the xfermode again before it ends, but any alpha, shader or
                // xfermode another branch left on paint applies to this draw.
                bitmapSecond?.let { canvasTransition?.drawBitmap(it, matrix, paint) }
                bitmapFirst?.let {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectLightBeam = hashMapObjectData[idItemPhoto]!! as LightBeam
                        // The canvases belong to the LightBeam entry and are reused on every
                        // frame, so clearCanvas runs before anything is drawn on them.
                        objectLightBeam.clearCanvas()
                        val canvasRect = objectLightBeam.canvasRect!!
                        val bitmapLightBeam = objectLightBeam.lightBeam!!
                        val canvasLight = objectLightBeam.canvasLight!!
                        val canvasRotate = objectLightBeam.canvasRotate!!
                        val canvasMask = objectLightBeam.canvasMask!!
                        val bitmapRect = objectLightBeam.bitmapRect!!
                        val bitmapRotate = objectLightBeam.bitmapRotate!!
                        val bitmapLight = objectLightBeam.bitmapLight!!
                        val bitmapMask = objectLightBeam.bitmapMask!!

                        // The first photo is copied unscaled at (0, 0) onto canvasMask. The XOR
                        // draw and the light are laid over this copy, and bitmapMask is what this
                        // branch draws on screen last.
                        canvasMask.drawBitmap(bitmapFirst!!, 0f, 0f, null)
                        // XOR keeps the source only where the destination is transparent and the
                        // destination only where the source is transparent. Where both are opaque,
                        // it clears the pixel.
                        paint.xfermode =
                            PorterDuffXfermode(PorterDuff.Mode.XOR)

                        // widthRect is the rectangle's horizontal length, and widthLightBeam is
                        // its vertical thickness, which is the gap between the two beam images.
                        // Both start at 1f. widthRect keeps 1f before the start frame, and
                        // widthLightBeam keeps 1f until a third of the way through.
                        var widthRect = 1f
                        Log.d("devtag", "widthRect = $widthRect")
                        var widthLightBeam = 1f

                        // With 48 frames the phases are as follows. Frames start to start + 6 grow
                        // widthRect from 20f toward canvasRect.height. Frames start + 6 to start +
                        // 16 hold it. Frames start + 16 to start + 24 widen the gap with QUAD_IN
                        // from 20f toward a quarter of canvasRect.width. From start + 24 to the
                        // end it widens toward the full width. A boundary frame matches two of
                        // these ifs, and the later assignment wins.
                        if (indexFrame in indexFrameStartTransition..indexFrameStartTransition + (totalFrameForTransition / 8)) {
                            widthRect = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameStartTransition + (totalFrameForTransition / 8),
                                20f,
                                canvasRect.height.toFloat()
                            )
                        }
                        // The holding phase keeps the full length while the angle below turns from
                        // -30f to 60f.
                        if (indexFrame in indexFrameStartTransition + (totalFrameForTransition / 8)..indexFrameStartTransition + (totalFrameForTransition / 3)) {
                            widthRect = canvasRect.height.toFloat()
                        }
                        if (indexFrame in indexFrameStartTransition + (totalFrameForTransition / 3)..indexFrameStartTransition + (totalFrameForTransition / 2)) {
                            widthRect = canvasRect.height.toFloat()
                            // This is the only call in the branch that passes its own
                            // interpolator. The other calls pass none.
                            widthLightBeam = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + (totalFrameForTransition / 3),
                                indexFrameStartTransition + (totalFrameForTransition / 2),
                                20f,
                                (canvasRect.width.toFloat() / 4),
                                EasingInterpolator(Ease.QUAD_IN)
                            )
                        }
                        if (indexFrame in (indexFrameStartTransition + (totalFrameForTransition / 2))..indexFrameEndTransition) {
                            widthRect = canvasRect.height.toFloat()
                            widthLightBeam =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    indexFrame,
                                    indexFrameStartTransition + (totalFrameForTransition / 2),
                                    indexFrameEndTransition,
                                    (canvasRect.width.toFloat() / 4),
                                    canvasRect.width.toFloat()
                                )
                        }

                        // Centres the rectangle in canvasRect. For width 800, height 600,
                        // widthRect 600 and a gap of 100, the rectangle is RectF(100, 250, 700,
                        // 350).
                        val centerPointX = (canvasRect.width / 2 - (widthRect / 2))
                        val pointYLightBeam1 = (canvasRect.height / 2 - (widthLightBeam / 2))
                        val pointYLightBeam2 = pointYLightBeam1 + widthLightBeam
                        val rectF = RectF(
                            centerPointX,
                            pointYLightBeam1,
                            centerPointX + widthRect,
                            pointYLightBeam2
                        )
                        // Drawn with a default Paint, which fills opaque black.
                        canvasRect.drawRect(rectF, Paint())
                        val matrix = Matrix()
                        // Translating to the edge y minus half the beam bitmap's height centres
                        // the beam image on the rectangle's top edge. The second draw does the
                        // same for the bottom edge. Bitmap.height is an Int, so height / 2 drops
                        // the half pixel for odd heights.
                        matrix.setTranslate(
                            0f,
                            pointYLightBeam1 - (bitmapLightBeam.height / 2)
                        )
                        canvasLight.drawBitmap(bitmapLightBeam, matrix, null)
                        matrix.setTranslate(
                            0f,
                            pointYLightBeam2 - (bitmapLightBeam.height / 2)
                        )
                        canvasLight.drawBitmap(bitmapLightBeam, matrix, null)

                        // These offsets centre a canvasRect-sized image on canvasTransition. A
                        // 1080 by 1920 canvas with an 800 by 600 rectangle canvas gives (140,
                        // 660).
                        val pointXJump = canvasTransition!!.width / 2f - (canvasRect.width / 2f)
                        val pointYJump = canvasTransition!!.height / 2f - (canvasRect.height / 2f)
                        matrix.setTranslate(pointXJump, pointYJump)
                        // The angle is in degrees, and positive angles turn clockwise on an
                        // Android canvas. It is -30f before start + total / 8, goes from -30f to
                        // 60f until start + total / 3, then from 60f to 150f until start + total /
                        // 2, and is 150f after that.
                        var angel = -30f

                        if (indexFrame in (indexFrameStartTransition + (totalFrameForTransition / 8))..indexFrameStartTransition + (this.totalFrameForTransition / 3)) {
                            angel = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + (totalFrameForTransition / 8),
                                indexFrameStartTransition + (totalFrameForTransition / 3),
                                -30f,
                                60f
                            )
                        }
                        if (indexFrame in (indexFrameStartTransition + (totalFrameForTransition / 3))..indexFrameStartTransition + (totalFrameForTransition / 2)) {
                            angel = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition + (totalFrameForTransition / 3),
                                indexFrameStartTransition + (totalFrameForTransition / 2),
                                60f,
                                150f
                            )
                        }
                        if (indexFrame in (indexFrameStartTransition + (totalFrameForTransition / 2))..indexFrameEndTransition) {
                            angel = 150f
                        }

                        // Rotation pivot: centre of the rect bitmap once placed on the transition canvas
                        val pivotX = canvasRect.width / 2f + pointXJump
                        val pivotY = canvasRect.height / 2f + pointYJump

                        // The rotation is posted after the centring translation and pivots on the
                        // centred image's own middle, so turning does not shift the rectangle.
                        matrix.postRotate(angel, pivotX, pivotY)
                        // The rotated rectangle goes onto canvasRotate. bitmapRotate is then XORed
                        // onto the photo copy in canvasMask, using the shared matrix and the XOR
                        // paint.
                        canvasRotate.drawBitmap(bitmapRect, matrix, null)
                        canvasMask.drawBitmap(bitmapRotate, this@TransitionEffect.matrix, paint)
                        // Cleared at once, so XOR does not apply to the light draw or, through the
                        // shared paint, to later draws.
                        paint.xfermode = null

                        // This scale makes the light follow the rectangle's length. For height 600
                        // it is 20 / 600, about 0.033, at the start, and exactly 1 once widthRect
                        // reaches canvasRect.height.
                        val scaleLightBeam = widthRect / canvasRect.height
                        // The light is translated, then scaled about the pivot, then rotated about
                        // it, so it is centred, sized and turned to match the rectangle.
                        matrix.setTranslate(pointXJump, pointYJump)
                        matrix.postScale(scaleLightBeam, scaleLightBeam, pivotX, pivotY)
                        matrix.postRotate(angel, pivotX, pivotY)
                        // bitmapLight is drawn with a null paint, that is normal source-over, on
                        // top of the result of the XOR draw.
                        canvasMask.drawBitmap(bitmapLight, matrix, null)
                        // The finished mask is drawn over bitmapSecond, which went down at the top
                        // of the branch, using the shared matrix and a fresh Paint.
                        canvasTransition?.drawBitmap(bitmapMask, this@TransitionEffect.matrix, Paint())
                    }
                }
            }
            // Clears canvasTransition, then redraws bitmapTmp1 onto the HorizontalSlice's
            // canvasTmp as ten horizontal bands of uneven height. Each band slides left at its own
            // pace. The branch then draws bitmapTmp with the shared matrix and paint.
            TypeTransitionEffect.HORIZONTAL_SLICES -> {
                // drawColor with CLEAR sets every pixel to transparent whatever colour is passed,
                // so nothing from earlier frames remains under the slices.
                canvasTransition!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectHorizontalSlices =
                            hashMapObjectData[idItemPhoto]!! as HorizontalSlice
                        objectHorizontalSlices.clearCanvas()
                        val bitmapItemPhoto1 = objectHorizontalSlices.bitmapTmp1!!
                        val bitmapItemPhoto2 = objectHorizontalSlices.bitmapTmp!!
                        val canvasItemPhoto1 = objectHorizontalSlices.canvasTmp1!!
                        val canvasItemPhoto2 = objectHorizontalSlices.canvasTmp!!

                        // padding is a Float, height / 22f, so the band edges at 0, 2, 3, 7, 9,
                        // 11, 14, 16, 17, 19 and 22 units meet exactly and the last band ends at
                        // the canvas height. For 1920 px a unit is about 87.27 px.
                        val padding = canvasTransition!!.height / 22f

                        // Each band's x offset is given the range 0f to twice canvasItemPhoto2's
                        // width to the left, over start up to a band-specific end frame. Bands 1,
                        // 4, 7 and 10 end at end - total / 4, bands 2, 6 and 9 at end - total / 2,
                        // and bands 3, 5 and 8 at end - total / 3. With 24 frames these are end -
                        // 6, end - 12 and end - 8.
                        val pointMove1 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 2),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove3 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove4 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove5 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove6 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 2),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove7 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove8 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove9 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 2),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )
                        val pointMove10 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            0f,
                            -canvasItemPhoto2.width * 2f
                        )

                        // roundOut turns the float source band into an integer Rect, rounding
                        // outward, so neighbouring source bands can share a row of pixels. The
                        // destination RectF keeps the float edges, shifted by pointMove1.
                        val rect1 = Rect()
                        RectF(0f, 0f, canvasItemPhoto1.width.toFloat(), padding * 2).roundOut(rect1)
                        // drawBitmap with a source and a destination rectangle scales the source
                        // into the destination. The two have the same size up to that rounding, so
                        // each band only moves sideways.
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect1,
                            RectF(pointMove1, 0f, canvasItemPhoto1.width + pointMove1, padding * 2),
                            Paint()
                        )
                        val rect2 = Rect()
                        RectF(0f, padding * 2, canvasItemPhoto1.width.toFloat(), padding * 3).roundOut(rect2)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect2,
                            RectF(pointMove2, padding * 2, canvasItemPhoto1.width + pointMove2, padding * 3),
                            Paint()
                        )
                        val rect3 = Rect()
                        RectF(0f, padding * 3, canvasItemPhoto1.width.toFloat(), padding * 7).roundOut(rect3)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect3,
                            RectF(pointMove3, padding * 3, canvasItemPhoto1.width + pointMove3, padding * 7),
                            Paint()
                        )
                        val rect4 = Rect()
                        RectF(0f, padding * 7, canvasItemPhoto1.width.toFloat(), padding * 9).roundOut(rect4)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect4,
                            RectF(pointMove4, padding * 7, canvasItemPhoto1.width + pointMove4, padding * 9),
                            Paint()
                        )
                        val rect5 = Rect()
                        RectF(0f, padding * 9, canvasItemPhoto1.width.toFloat(), padding * 11).roundOut(rect5)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect5,
                            RectF(pointMove5, padding * 9, canvasItemPhoto1.width + pointMove5, padding * 11),
                            Paint()
                        )
                        val rect6 = Rect()
                        RectF(0f, padding * 11, canvasItemPhoto1.width.toFloat(), padding * 14).roundOut(rect6)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect6,
                            RectF(pointMove6, padding * 11, canvasItemPhoto1.width + pointMove6, padding * 14),
                            Paint()
                        )
                        val rect7 = Rect()
                        RectF(0f, padding * 14, canvasItemPhoto1.width.toFloat(), padding * 16).roundOut(rect7)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect7,
                            RectF(pointMove7, padding * 14, canvasItemPhoto1.width + pointMove7, padding * 16),
                            Paint()
                        )
                        val rect8 = Rect()
                        RectF(0f, padding * 16, canvasItemPhoto1.width.toFloat(), padding * 17).roundOut(rect8)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect8,
                            RectF(pointMove8, padding * 16, pointMove8 + canvasItemPhoto1.width, padding * 17),
                            Paint()
                        )
                        val rect9 = Rect()
                        RectF(0f, padding * 17, canvasItemPhoto1.width.toFloat(), padding * 19).roundOut(rect9)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect9,
                            RectF(pointMove9, padding * 17, pointMove9 + canvasItemPhoto1.width, padding * 19),
                            Paint()
                        )
                        val rect10 = Rect()
                        RectF(0f, padding * 19, canvasItemPhoto1.width.toFloat(), padding * 22).roundOut(rect10)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect10,
                            RectF(pointMove10, padding * 19, pointMove10 + canvasItemPhoto1.width, padding * 22),
                            Paint()
                        )
                        // Drawn with the shared matrix and shared paint, so any state left on them
                        // by other branches applies here.
                        canvasTransition!!.drawBitmap(bitmapItemPhoto2, matrix, paint)
                    }
                }
            }
            // Uses the same scheme as HORIZONTAL_SLICES turned ninety degrees. There are ten
            // vertical bands measured in width / 22f units, with the same unit boundaries, and
            // each slides upward by up to twice canvasItemPhoto2's height.
            TypeTransitionEffect.VERTICAL_SLICES -> {
                canvasTransition!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectVerticalSlices =
                            hashMapObjectData[idItemPhoto]!! as VerticalSlices
                        objectVerticalSlices.clearCanvas()
                        val bitmapItemPhoto1 = objectVerticalSlices.bitmapTmp1!!
                        val bitmapItemPhoto2 = objectVerticalSlices.bitmapTmp!!
                        val canvasItemPhoto1 = objectVerticalSlices.canvasTmp1!!
                        val canvasItemPhoto2 = objectVerticalSlices.canvasTmp!!

                        // A Float unit again, so the ten bands together span exactly the canvas
                        // width.
                        val padding = canvasTransition!!.width / 22f

                        // In band order, the end frames are end - total divided by 6, 3, 2, 3, 4,
                        // 5, 2, 3, 4 and 5. With 60 frames that is end minus 10, 20, 30, 20, 15,
                        // 12, 30, 20, 15 and 12.
                        val pointMove1 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 6),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove3 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 2),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove4 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove5 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove6 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 5),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove7 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 2),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove8 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove9 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )
                        val pointMove10 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 5),
                            0f,
                            -canvasItemPhoto2.height * 2f
                        )

                        // The destination moves only in y. Its x edges match the source band, its
                        // top is pointMove1, and its bottom is pointMove1 plus the full height.
                        val rect1 = Rect()
                        RectF(0f, 0f, padding * 2, canvasItemPhoto1.height.toFloat()).roundOut(rect1)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect1,
                            RectF(0f, pointMove1, padding * 2, canvasItemPhoto1.height + pointMove1),
                            Paint()
                        )
                        val rect2 = Rect()
                        RectF(padding * 2, 0f, padding * 3, canvasItemPhoto1.height.toFloat()).roundOut(rect2)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect2,
                            RectF(padding * 2, pointMove2, padding * 3, canvasItemPhoto1.height + pointMove2),
                            Paint()
                        )
                        val rect3 = Rect()
                        RectF(padding * 3, 0f, padding * 7, canvasItemPhoto1.height.toFloat()).roundOut(rect3)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect3,
                            RectF(padding * 3, pointMove3, padding * 7, canvasItemPhoto1.height + pointMove3),
                            Paint()
                        )
                        val rect4 = Rect()
                        RectF(padding * 7, 0f, padding * 9, canvasItemPhoto1.height.toFloat()).roundOut(rect4)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect4,
                            RectF(padding * 7, pointMove4, padding * 9, canvasItemPhoto1.height + pointMove4),
                            Paint()
                        )
                        val rect5 = Rect()
                        RectF(padding * 9, 0f, padding * 11, canvasItemPhoto1.height.toFloat()).roundOut(rect5)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect5,
                            RectF(padding * 9, pointMove5, padding * 11, canvasItemPhoto1.height + pointMove5),
                            Paint()
                        )
                        val rect6 = Rect()
                        RectF(padding * 11, 0f, padding * 14, canvasItemPhoto1.height.toFloat()).roundOut(rect6)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect6,
                            RectF(padding * 11, pointMove6, padding * 14, canvasItemPhoto1.height + pointMove6),
                            Paint()
                        )
                        val rect7 = Rect()
                        RectF(padding * 14, 0f, padding * 16, canvasItemPhoto1.height.toFloat()).roundOut(rect7)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect7,
                            RectF(padding * 14, pointMove7, padding * 16, canvasItemPhoto1.height + pointMove7),
                            Paint()
                        )
                        val rect8 = Rect()
                        RectF(padding * 16, 0f, padding * 17, canvasItemPhoto1.height.toFloat()).roundOut(rect8)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect8,
                            RectF(padding * 16, pointMove8, padding * 17, pointMove8 + canvasItemPhoto1.height),
                            Paint()
                        )
                        val rect9 = Rect()
                        RectF(padding * 17, 0f, padding * 19, canvasItemPhoto1.height.toFloat()).roundOut(rect9)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect9,
                            RectF(padding * 17, pointMove9, padding * 19, pointMove9 + canvasItemPhoto1.height),
                            Paint()
                        )
                        val rect10 = Rect()
                        RectF(padding * 19, 0f, padding * 22, canvasItemPhoto1.height.toFloat()).roundOut(rect10)
                        canvasItemPhoto2.drawBitmap(
                            bitmapItemPhoto1,
                            rect10,
                            RectF(padding * 19, pointMove10, padding * 22, pointMove10 + canvasItemPhoto1.height),
                            Paint()
                        )
                        // Drawn with the shared matrix and paint, like the horizontal variant.
                        canvasTransition!!.drawBitmap(bitmapItemPhoto2, matrix, paint)
                    }
                }
            }
            // Fills canvasTransition black, then draws bitmapTmp1 onto the DiagonalSlices
            // canvasTmp through nineteen clipped areas. These are a central band along the
            // diagonal, eight strips below it and eight above it, and a triangle at each of the
            // two far corners. Each area gets the bitmap at one of four moving offsets, and the
            // branch then draws bitmapTmp onto canvasTransition.
            TypeTransitionEffect.DIAGONAL_SLICES -> {
                canvasTransition!!.drawColor(Color.BLACK)

                if (bitmapFirst != null && bitmapSecond != null) {
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectDiagonalSlices =
                            hashMapObjectData[idItemPhoto]!! as DiagonalSlices
                        objectDiagonalSlices.clearCanvas()
                        val canvas = objectDiagonalSlices.canvasTmp!!
                        val bitmapMask = objectDiagonalSlices.bitmapTmp!!
                        val bitmapItem = objectDiagonalSlices.bitmapTmp1!!
                        // padding1 and padding2 are Ints because a Canvas's width and height are
                        // Ints, so the division truncates. For height 1000, padding1 is 45 and 22
                        // units reach only 990. The two corner shapes run to w and h themselves
                        // and cover that remainder.
                        val padding1 = canvasTransition!!.height / 22
                        val padding2 = canvasTransition!!.width / 22
                        val w = canvasTransition!!.width.toFloat()
                        val h = canvasTransition!!.height.toFloat()

                        // Each offset pair is given the range from (-2/3 of bitmapItem's width,
                        // -1/2 of its height) to (0, 0). Pair 1 ends at end - total / 2, pair 2 at
                        // end - total / 3, pair 3 at end - total / 4 and pair 4 at end - total /
                        // 6.
                        val moveX1 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 2),
                            -2f * bitmapItem.width / 3, 0f
                        )
                        val moveY1 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 2),
                            -bitmapItem.height.toFloat() / 2, 0f
                        )
                        val moveX2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            -2f * bitmapItem.width / 3, 0f
                        )
                        val moveY2 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 3),
                            -bitmapItem.height.toFloat() / 2, 0f
                        )
                        val moveX3 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            -2f * bitmapItem.width / 3, 0f
                        )
                        val moveY3 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 4),
                            -bitmapItem.height.toFloat() / 2, 0f
                        )
                        val moveX4 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 6),
                            -2f * bitmapItem.width / 3, 0f
                        )
                        val moveY4 = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            indexFrameStartTransition,
                            indexFrameEndTransition - (this.totalFrameForTransition / 6),
                            -bitmapItem.height.toFloat() / 2, 0f
                        )

                        // The central band is the hexagon between the line from (0, 3 units) to (w
                        // - 3 units, h) and the line from (3 units, 0) to (w, h - 3 units). It
                        // includes the corners (0, 0) and (w, h). padding1 * 22f / 22 * 3 equals
                        // padding1 * 3 as a Float.
                        var mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 3)
                        mask.lineTo(0f, padding1 * 0f)
                        mask.lineTo(padding2 * 3f, padding1 * 0f)
                        mask.lineTo(w, h - padding1 * 22f / 22 * 3)
                        mask.lineTo(w, h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 3), h)
                        // save and restore bracket each clip. A new clip intersects the current
                        // one, so without the restore each later strip would be clipped to its
                        // overlap with earlier strips.
                        canvas.save()
                        canvas.clipPath(mask)
                        // A new Matrix for each area, translated by that area's offset pair, so
                        // areas given different pairs show the bitmap shifted by different
                        // amounts.
                        var matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX4, moveY4)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        // Each lower strip lies between two lines running from (0, a units) to (w
                        // - a units, h). When the height and width divide evenly by 22, every such
                        // line has slope h / w, so the strips run parallel to the diagonal. With
                        // truncated units they are close to parallel.
                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 3)
                        mask.lineTo(0f, padding1 * 22f / 22 * 5)
                        mask.lineTo(w - (padding2 * 22f / 22 * 5), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 3), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX2, moveY2)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 5)
                        mask.lineTo(0f, padding1 * 22f / 22 * 6)
                        mask.lineTo(w - (padding2 * 22f / 22 * 6), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 5), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX3, moveY3)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 6)
                        mask.lineTo(0f, padding1 * 22f / 22 * 8)
                        mask.lineTo(w - (padding2 * 22f / 22 * 8), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 6), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX4, moveY4)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 8)
                        mask.lineTo(0f, padding1 * 22f / 22 * 11)
                        mask.lineTo(w - (padding2 * 22f / 22 * 11), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 8), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX1, moveY1)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 11)
                        mask.lineTo(0f, padding1 * 22f / 22 * 12)
                        mask.lineTo(w - (padding2 * 22f / 22 * 12), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 11), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX3, moveY3)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 12)
                        mask.lineTo(0f, padding1 * 22f / 22 * 14)
                        mask.lineTo(w - (padding2 * 22f / 22 * 14), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 12), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX2, moveY2)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 14)
                        mask.lineTo(0f, padding1 * 22f / 22 * 17)
                        mask.lineTo(w - (padding2 * 22f / 22 * 17), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 14), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX4, moveY4)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 17)
                        mask.lineTo(0f, padding1 * 22f / 22 * 19)
                        mask.lineTo(w - (padding2 * 22f / 22 * 19), h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 17), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX1, moveY1)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        // The bottom-left corner is the triangle from (0, 19 units) down to (0, h)
                        // and across to (w - 19 units, h). The point at 22 units lies on the left
                        // edge between the first two points.
                        mask = Path()
                        mask.moveTo(0f, padding1 * 22f / 22 * 19)
                        mask.lineTo(0f, padding1 * 22f / 22 * 22)
                        mask.lineTo(0f, h)
                        mask.lineTo(w - (padding2 * 22f / 22 * 19), h)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX3, moveY3)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()


                        // The upper strips mirror the lower ones across the diagonal. Each lies
                        // between lines from (b units, 0) to (w, h - b units). Their boundaries
                        // are at 3, 5, 6, 8, 11, 12, 15, 17 and 18 units, while the lower strips
                        // use 3, 5, 6, 8, 11, 12, 14, 17 and 19.
                        mask = Path()
                        mask.moveTo(padding2 * 3f, 0f)
                        mask.lineTo(padding2 * 5f, 0f)
                        // This writes padding1 * 5 directly. That Int product becomes a Float when
                        // subtracted from h, and it equals the padding1 * 22f / 22 * 5 form used
                        // above.
                        mask.lineTo(w, h - padding1 * 5)
                        mask.lineTo(w, h - padding1 * 3)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX3, moveY3)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(padding2 * 5f, 0f)
                        mask.lineTo(padding2 * 6f, 0f)
                        mask.lineTo(w, h - padding1 * 6)
                        mask.lineTo(w, h - padding1 * 5)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX2, moveY2)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(padding2 * 6f, 0f)
                        mask.lineTo(padding2 * 8f, 0f)
                        mask.lineTo(w, h - padding1 * 8)
                        mask.lineTo(w, h - padding1 * 6)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX3, moveY3)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(padding2 * 8f, 0f)
                        mask.lineTo(padding2 * 11f, 0f)
                        mask.lineTo(w, h - padding1 * 11)
                        mask.lineTo(w, h - padding1 * 8)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX1, moveY1)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(padding2 * 11f, 0f)
                        mask.lineTo(padding2 * 12f, 0f)
                        mask.lineTo(w, h - padding1 * 12)
                        mask.lineTo(w, h - padding1 * 11)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX2, moveY2)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(padding2 * 12f, 0f)
                        mask.lineTo(padding2 * 15f, 0f)
                        mask.lineTo(w, h - padding1 * 15)
                        mask.lineTo(w, h - padding1 * 12)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX3, moveY3)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(padding2 * 15f, 0f)
                        mask.lineTo(padding2 * 17f, 0f)
                        mask.lineTo(w, h - padding1 * 17)
                        mask.lineTo(w, h - padding1 * 15)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX2, moveY2)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        mask = Path()
                        mask.moveTo(padding2 * 17f, 0f)
                        mask.lineTo(padding2 * 18f, 0f)
                        mask.lineTo(w, h - padding1 * 18)
                        mask.lineTo(w, h - padding1 * 17)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX1, moveY1)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        // The top-right corner runs from (18 units, 0) along the top edge to (w,
                        // 0) and down to (w, h - 18 units).
                        mask = Path()
                        mask.moveTo(padding2 * 18f, 0f)
                        mask.lineTo(padding2 * 22f, 0f)
                        mask.lineTo(w, 0f)
                        mask.lineTo(w, h - padding1 * 18)
                        canvas.save()
                        canvas.clipPath(mask)
                        matrixTmp = Matrix()
                        matrixTmp.setTranslate(moveX4, moveY4)
                        canvas.drawBitmap(bitmapItem, matrixTmp, null)
                        canvas.restore()

                        // bitmapTmp is drawn over the black fill with the shared matrix and no
                        // paint.
                        canvasTransition!!.drawBitmap(bitmapMask, matrix, null)
                    }
                }
            }
            // Shows two images from ObjectDataTransitionSplit1, one above the other. The top
            // image, bitmapTmp1, slides left out of view, while bitmapTmp2, placed at y equal to
            // bitmapTmp1's height, slides in from the left. Both follow one horizontal move from 0
            // to the canvas width.
            TypeTransitionEffect.SPLIT_1 -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    canvasTransition?.apply {
                        // The black fill is first, so any part of the canvas the two moving images
                        // do not cover is black.
                        this.drawColor(Color.BLACK)
                    }
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto]!! as ObjectDataTransitionSplit1
                        val pointFrom = PointF(0f, 0f)
                        val pointTo =
                            PointF(canvasTransition!!.width.toFloat(), 0f)
                        // Uses the inherited move with the shared easingInterpolator, which holds
                        // whatever a branch last assigned to it.
                        val pointCurrent = move(
                            indexFrame,
                            indexFrameStartTransition,
                            totalFrameForTransition,
                            pointFrom,
                            pointTo,
                            easingInterpolator
                        )
                        // On a 1080-wide canvas: when pointCurrent.x is 0, bitmapTmp1 sits at x
                        // -0.5 and bitmapTmp2 at -1079.5. At 540 they sit at -540.5 and -539.5,
                        // and at 1080 at -1080.5 and 0.5.
                        objectData.matrixTmp1!!.setTranslate(-pointCurrent.x - 0.5f, 0f)
                        objectData.matrixTmp2!!.setTranslate(
                            -canvasTransition!!.width.toFloat() + pointCurrent.x + 0.5f,
                            objectData.bitmapTmp1!!.height.toFloat()
                        )
                        // This branch draws with a null paint, while SPLIT_2 to SPLIT_4 pass a new
                        // Paint.
                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp1!!,
                            objectData.matrixTmp1!!,
                            null
                        )
                        canvasTransition!!.drawBitmap(
                            objectData.bitmapTmp2!!,
                            objectData.matrixTmp2!!,
                            null
                        )
                    }
                }
            }
            // The mirror of SPLIT_1. The top image bitmapTmp1 slides in from the left, and
            // bitmapTmp2 below it slides out to the left. It calls Transition.move instead of the
            // inherited move.
            TypeTransitionEffect.SPLIT_2 -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    canvasTransition?.apply {
                        this.drawColor(Color.BLACK)
                    }
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto]!! as ObjectDataTransitionSplit2
                        val pointFrom = PointF(0f, 0f)
                        val pointTo =
                            PointF(canvasTransition!!.width.toFloat(), 0f)
                        // Same arguments as the inherited move in SPLIT_1, all passed by name
                        // except the last, which is the shared easingInterpolator.
                        val pointCurrent = Transition.move(
                            frameCurrent = indexFrame,
                            indexFrameStartTransition = indexFrameStartTransition,
                            totalFrameForTransition = totalFrameForTransition,
                            pointFrom = pointFrom,
                            pointTo = pointTo,
                            easingInterpolator
                        )
                        // On a 1080-wide canvas: when pointCurrent.x is 0, the top image is at
                        // -1079.5 and the lower one at -0.5. At 1080 they are at 0.5 and -1080.5.
                        objectData.matrixTmp1!!.setTranslate(
                            -canvasTransition!!.width.toFloat() + pointCurrent.x + 0.5f,
                            0f
                        )
                        objectData.matrixTmp2!!.setTranslate(
                            -pointCurrent.x - 0.5f,
                            objectData.bitmapTmp1!!.height.toFloat()
                        )
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp1!!, objectData.matrixTmp1!!, Paint())
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp2!!, objectData.matrixTmp2!!, Paint())
                    }
                }
            }
            // The images sit side by side instead. bitmapTmp1 on the left drops in from above,
            // while bitmapTmp2, placed at x equal to bitmapTmp1's width, moves up out of view.
            // Both follow a move from y 0 to the canvas height.
            TypeTransitionEffect.SPLIT_3 -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    canvasTransition?.apply {
                        this.drawColor(Color.BLACK)
                    }
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto]!! as ObjectDataTransitionSplit3
                        val pointFrom = PointF(0f, 0f)
                        val pointTo =
                            PointF(0f, canvasTransition!!.height.toFloat())
                        val pointCurrent = Transition.move(
                            frameCurrent = indexFrame,
                            indexFrameStartTransition = indexFrameStartTransition,
                            totalFrameForTransition = totalFrameForTransition,
                            pointFrom = pointFrom,
                            pointTo = pointTo,
                            easingInterpolator
                        )
                        // On a 1920-high canvas: when pointCurrent.y is 0, the left image is at
                        // -1919 and the right at -1. At 1920 they are at 1 and -1921. The offset
                        // here is 1f, where SPLIT_1 and SPLIT_2 use 0.5f.
                        objectData.matrixTmp1!!.setTranslate(0f, -canvasTransition!!.height.toFloat() + pointCurrent.y + 1f)
                        objectData.matrixTmp2?.setTranslate(objectData.bitmapTmp1!!.width.toFloat(), -pointCurrent.y - 1f)
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp1!!, objectData.matrixTmp1!!, Paint())
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp2!!, objectData.matrixTmp2!!, Paint())
                    }
                }
            }
            // The opposite of SPLIT_3. The left image bitmapTmp1 moves up out of view, while
            // bitmapTmp2 on the right drops in from above.
            TypeTransitionEffect.SPLIT_4 -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    canvasTransition?.apply {
                        this.drawColor(Color.BLACK)
                    }
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto]!! as ObjectDataTransitionSplit4
                        val pointFrom = PointF(0f, 0f)
                        val pointTo =
                            PointF(0f, canvasTransition!!.height.toFloat())
                        val pointCurrent = Transition.move(
                            frameCurrent = indexFrame,
                            indexFrameStartTransition = indexFrameStartTransition,
                            totalFrameForTransition = totalFrameForTransition,
                            pointFrom = pointFrom,
                            pointTo = pointTo,
                            easingInterpolator
                        )
                        // On a 1920-high canvas with pointCurrent.y at 960, the left image is at
                        // -961 and the right at -959.
                        objectData.matrixTmp1!!.setTranslate(0f, -pointCurrent.y - 1f)
                        objectData.matrixTmp2!!.setTranslate(objectData.bitmapTmp1!!.width.toFloat(), -canvasTransition!!.height.toFloat() + pointCurrent.y + 1f)
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp1!!, objectData.matrixTmp1!!, Paint())
                        canvasTransition!!.drawBitmap(objectData.bitmapTmp2!!, objectData.matrixTmp2!!, Paint())
                    }
                }
            }
            // In the first half, stretches bitmapFirst horizontally from its own width to three
            // times that width. In the second half, it shows bitmapSecond stretched three times
            // and shrinking back to its normal width. Only x is scaled. The first stretch is
            // anchored at the point moveNone returns for bitmapFirst, and the second at the
            // canvas's right edge.
            TypeTransitionEffect.STRETCH_LEFT -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    canvasTransition?.apply {
                        this.drawColor(Color.BLACK)
                    }
                    // The halfway frame is measured from the start, whereas WHIRLPOOL measures it
                    // back from the end. Each scale call is given totalFrameForTransition -
                    // totalFrameForTransition / 2 frames. For 25 frames that is 13, while the
                    // first branch covers only start to start + 12.
                    val indexHalfTransition = indexFrameStartTransition + totalFrameForTransition / 2
                    // New matrices on each frame are the identity until they are set. matrixFirst
                    // stays the identity in the else branch.
                    val matrixFirst = Matrix()
                    val matrixSecond = Matrix()
                    // pointBitmapFirst is the pivot of the first-half stretch, and
                    // pointBitmapSecond supplies only the pivot y for the second half.
                    val pointBitmapFirst =
                        bitmapFirst!!.moveNone(canvasTransition!!)
                    val pointBitmapSecond =
                        bitmapSecond!!.moveNone(canvasTransition!!)
                    // The first half runs from start to half inclusive. Frames before the start
                    // also take the else branch.
                    if (indexFrame in indexFrameStartTransition..indexHalfTransition) {
                        // This is assigned on the shared field, so the EXPO easing chosen here
                        // stays in easingInterpolator after this branch, and later SPLIT draws use
                        // it.
                        easingInterpolator = EasingInterpolator(Ease.EASE_IN_EXPO)
                        val scaleUpTransition = indexFrame.scale(
                            indexFrameStartTransition = indexFrameStartTransition,
                            totalFrameForTransition = totalFrameForTransition - totalFrameForTransition / 2,
                            scaleFrom = 1f,
                            scaleTo = 3f,
                            easingInterpolator
                        )
                        // setScale with sy 1f stretches only horizontally and keeps the pivot
                        // fixed. At scale 3, each part of the bitmap lies three times as far from
                        // the pivot in x.
                        matrixFirst.setScale(scaleUpTransition, 1f, pointBitmapFirst.x, pointBitmapFirst.y)
                        canvasTransition?.drawBitmap(bitmapFirst!!, matrixFirst, paint)
                    } else {
                        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
                        val scaleDownTransition = indexFrame.scale(
                            indexFrameStartTransition = indexHalfTransition,
                            totalFrameForTransition = totalFrameForTransition - totalFrameForTransition / 2,
                            scaleFrom = 3f,
                            scaleTo = 1f,
                            easingInterpolator
                        )
                        // This assigns alpha 0 on the shared paint for this draw, and the previous
                        // alpha is restored right after it.
                        val alphaPrevious = paint.alpha
                        paint.alpha = 0
                        canvasTransition?.drawBitmap(bitmapFirst!!, matrixFirst, paint)
                        paint.alpha = alphaPrevious
                        // The pivot x is the canvas width, so the right edge stays in place while
                        // the image narrows from three times its width back to one.
                        matrixSecond.setScale(
                            scaleDownTransition,
                            1f,
                            canvasTransition!!.width.toFloat(),
                            pointBitmapSecond.y
                        )
                        // Drawn with a null paint, so the shared paint's alpha has no effect on
                        // the second photo.
                        canvasTransition?.drawBitmap(bitmapSecond!!, matrixSecond, null)
                    }
                }

            }
            // The mirror of STRETCH_LEFT. The first-half stretch is anchored at the canvas's right
            // edge, and the second-half shrink at the point moveNone returns for bitmapSecond.
            TypeTransitionEffect.STRETCH_RIGHT -> {
                if (bitmapFirst != null && bitmapSecond != null) {
                    canvasTransition?.apply {
                        this.drawColor(Color.BLACK)
                    }
                    // EASE_IN_EXPO is assigned before the branch test. The second half replaces it
                    // with EASE_OUT_EXPO before computing its scale.
                    easingInterpolator = EasingInterpolator(Ease.EASE_IN_EXPO)
                    val indexHalfTransition = indexFrameStartTransition + totalFrameForTransition / 2
                    val matrixFirst = Matrix()
                    val matrixSecond = Matrix()
                    val pointBitmapFirst =
                        bitmapFirst!!.moveNone(canvasTransition!!)
                    val pointBitmapSecond =
                        bitmapSecond!!.moveNone(canvasTransition!!)
                    if (indexFrame in indexFrameStartTransition..indexHalfTransition) {
                        val scaleUpTransition = indexFrame.scale(
                            indexFrameStartTransition = indexFrameStartTransition,
                            totalFrameForTransition = totalFrameForTransition - totalFrameForTransition / 2,
                            scaleFrom = 1f,
                            scaleTo = 3f,
                            easingInterpolator
                        )
                        // The pivot x is the canvas width, so the first photo stays pinned at the
                        // right edge and stretches leftward to three times its width.
                        matrixFirst.setScale(
                            scaleUpTransition,
                            1f,
                            canvasTransition!!.width.toFloat(),
                            pointBitmapFirst.y
                        )
                        canvasTransition?.drawBitmap(bitmapFirst!!, matrixFirst, paint)
                    } else {
                        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
                        // matrixFirst is never set in this branch, so this draw uses the identity
                        // matrix. The shared paint's alpha is saved, set to 0 for the draw, and
                        // restored afterwards.
                        val alphaPrevious = paint.alpha
                        paint.alpha = 0
                        canvasTransition?.drawBitmap(bitmapFirst!!, matrixFirst, paint)
                        paint.alpha = alphaPrevious
                        val scaleDownTransition = indexFrame.scale(
                            indexFrameStartTransition = indexHalfTransition,
                            totalFrameForTransition = totalFrameForTransition - totalFrameForTransition / 2,
                            scaleFrom = 3f,
                            scaleTo = 1f,
                            easingInterpolator
                        )
                        // The second photo shrinks from 3 back to 1 in x about the moveNone point,
                        // and is drawn with a null paint so the shared paint's state does not
                        // affect it.
                        matrixSecond.setScale(scaleDownTransition, 1f, pointBitmapSecond.x, pointBitmapSecond.y)
                        canvasTransition?.drawBitmap(bitmapSecond!!, matrixSecond, null)
                    }
                }
            }
            else -> {}
        }

    }

}
