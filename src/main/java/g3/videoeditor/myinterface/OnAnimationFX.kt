package g3.videoeditor.myinterface

import g3.videoeditor.util.UtilAnimationFX

/** The steps of a UtilAnimationFX move: start, each update (matrix, then position), finish. */
interface OnAnimationFX {
    fun onStartAnimation(utilAnimationFX: UtilAnimationFX)
    fun onUpdateAnimation(utilAnimationFX: UtilAnimationFX)
    fun onUpdatePxPyAnimation(utilAnimationFX: UtilAnimationFX)
    fun onFinishAnimation(utilAnimationFX: UtilAnimationFX)
}
