/*
 * Collects the settings for four animations of one object: move, scale, alpha and rotate. A caller
 * sets the start, end, duration, ease, reverse flag, loop count and listener fields, then calls
 * init(). init() builds four fresh animators from the current field values. Field changes made
 * after init() reach the animators only on the next init() call. Alpha and rotate keep their ends
 * as integers and pass them on as floats.
 */
package g3.videoeditor.myObject

import android.graphics.Path
import android.graphics.PointF

import g3.videoeditor.ease.Ease
import g3.videoeditor.myinterface.ObjectUtilAnimListener
import g3.videoeditor.myinterface.OnMoveObjectUtilAnim

class GroupObjectUtilAnim {
    /**
     * These default animators are replaced by new instances on every init() call, so references
     * taken earlier stop receiving updates.
     */
    var moveValue = MoveObjectUtilAnim()
    var scaleValue = ObjectUtilAnim()
    var alphaValue = ObjectUtilAnim()
    var rotateValue = ObjectUtilAnim()

    var scaleEase = Ease.LINEAR
    var scaleLoop = 0
    var scaleStart = 0f
    var scaleEnd = 0f
    var timeScale = 0f
    var scaleReverse = false
    var scaleObjectUtilAnimListener: ObjectUtilAnimListener? = null

    /**
     * The moving animator samples its positions from path; moveStart and moveEnd are only passed
     * along with it.
     */
    var moveStart = PointF(0f, 0f)
    var moveEnd = PointF(0f, 0f)
    var path = Path()
    var moveEase = Ease.LINEAR
    var moveLoop = 0
    var timeMove = 0f
    var moveReverse = false
    var moveOnObjectUtilAnim: OnMoveObjectUtilAnim? = null

    var alphaEase = Ease.LINEAR
    var alphaLoop = 0
    var alphaStart = 0
    var alphaEnd = 0
    var timeAlpha = 0f
    var alphaReverse = false
    var alphaObjectUtilAnimListener: ObjectUtilAnimListener? = null

    var rotateEase = Ease.LINEAR
    var rotateLoop = 0
    var rotateStart = 0
    var rotateEnd = 0
    var timeRotate = 0f
    var rotateReverse = false
    var rotateObjectUtilAnimListener: ObjectUtilAnimListener? = null

    /**
     * Anything the old animators had reached, such as progress, loop count or finished state, is
     * lost, because every call creates new objects.
     */
    fun init() {
        moveValue = MoveObjectUtilAnim()
        scaleValue = ObjectUtilAnim()
        alphaValue = ObjectUtilAnim()
        rotateValue = ObjectUtilAnim()

        moveValue.init(
            moveStart,
            moveEnd,
            path,
            timeMove,
            moveEase,
            moveReverse,
            moveLoop,
            moveOnObjectUtilAnim
        )
        // Scale, alpha and rotate all pass the same 0f as the seventh argument.
        scaleValue.init(
            scaleStart,
            scaleEnd,
            timeScale,
            scaleEase,
            scaleReverse,
            scaleLoop,
            0f,
            scaleObjectUtilAnimListener
        )
        alphaValue.init(
            alphaStart.toFloat(),
            alphaEnd.toFloat(),
            timeAlpha,
            alphaEase,
            alphaReverse,
            alphaLoop,
            0f,
            alphaObjectUtilAnimListener
        )
        rotateValue.init(
            rotateStart.toFloat(),
            rotateEnd.toFloat(),
            timeRotate,
            rotateEase,
            rotateReverse,
            rotateLoop,
            0f,
            rotateObjectUtilAnimListener
        )
    }

}
