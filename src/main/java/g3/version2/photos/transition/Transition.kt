/*
 * Routes one transition frame to the renderer object for its family. The first when picks the
 * renderer, or returns at once for NONE. init then loads the frame's activity, photo, frame
 * indices, ease, bitmaps and canvas into that renderer, and the second when calls the family's
 * draw function, which reads that state. The renderers are shared objects, so each call overwrites
 * the previous frame's state.
 */
package g3.version2.photos.transition

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * Hands one transition frame to the renderer of its family: the renderer's frame state is set by
 * init, then its draw function for the wrapped type runs. NONE draws nothing.
 */
object Transition {
    /**
     * A single calculator instance serves every move call.
     */
    private val calculator = BaseCalculatorAnimation()


    fun drawTransition(
        activity: Activity,
        itemPhoto: ItemPhoto,
        typeTransition: TypeTransition,
        indexFrame: Int,
        startIndexFrameTransition: Int,
        endIndexFrameTransition: Int,
        totalFrameTransition: Int,
        ease: Ease?,
        bitmapCurrent: Bitmap?,
        bitmapNext: Bitmap?,
        canvasDraw: Canvas?
    ) {
        // Returning here for NONE means init never runs for it, so the renderers keep the state
        // from their previous call.
        val renderer: BaseTransition = when (typeTransition) {
            is TypeTransition.NONE -> return
            is TypeTransition.BASIC -> TransitionBasic
            is TypeTransition.SLIDE -> TransitionSlide
            is TypeTransition.MASK -> TransitionMask
            is TypeTransition.EFFECT -> TransitionEffect
            is TypeTransition.SEVER -> TransitionSever
            is TypeTransition.CAMERA -> TransitionCamera
            is TypeTransition.FILM -> TransitionFilm
            is TypeTransition.GLITCH -> TransitionGlitch
            is TypeTransition.SLICE -> TransitionSlice
        }
        // This must run before the draw call, because the draw functions read the canvas and
        // bitmaps from this state. The ones shown return early when any of them is null.
        renderer.init(
            activity, itemPhoto, typeTransition, indexFrame, startIndexFrameTransition,
            endIndexFrameTransition, totalFrameTransition, ease, bitmapCurrent, bitmapNext, canvasDraw
        )
        // Every family except SEVER gets the inner type carried by its TypeTransition case. SEVER
        // takes the activity instead, which must be a MainEditorActivity or the cast throws
        // ClassCastException.
        when (typeTransition) {
            is TypeTransition.NONE -> {}
            is TypeTransition.BASIC -> TransitionBasic.drawTransitionBasic(typeTransition.typeTransition)
            is TypeTransition.SLIDE -> TransitionSlide.drawTransitionSlide(typeTransition.typeTransition)
            is TypeTransition.MASK -> TransitionMask.drawTransitionMask(typeTransition.typeTransition)
            is TypeTransition.EFFECT -> TransitionEffect.drawTransitionEffect(typeTransition.typeTransition)
            is TypeTransition.SEVER -> TransitionSever.drawTransitionSever(activity as MainEditorActivity)
            is TypeTransition.CAMERA -> TransitionCamera.drawTransitionCamera(typeTransition.typeTransition)
            is TypeTransition.FILM -> TransitionFilm.drawTransitionFilm(typeTransition.typeTransition)
            is TypeTransition.GLITCH -> TransitionGlitch.drawTransitionGlitch(typeTransition.typeTransition)
            is TypeTransition.SLICE -> TransitionSlice.drawTransitionSlice(typeTransition.typeTransition)
        }
    }

    /**
     * The point on the straight line pointFrom -> pointTo for this frame, eased; frames outside the
     * transition hold at the ends.
     */
    fun move(
        frameCurrent: Int,
        indexFrameStartTransition: Int,
        totalFrameForTransition: Int,
        pointFrom: PointF,
        pointTo: PointF,
        easingInterpolator: EasingInterpolator?
    ): PointF = calculator.move(frameCurrent, indexFrameStartTransition, totalFrameForTransition, pointFrom, pointTo, easingInterpolator)
}
