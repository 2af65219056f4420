package g3.videoeditor.myinterface

import g3.videoeditor.myObject.MoveObjectUtilAnim

/** Told when a MoveObjectUtilAnim ends a loop and when it finishes. */
interface OnMoveObjectUtilAnim {
    fun OnFinishLoop(moveObjectUtilAnim: MoveObjectUtilAnim)
    fun OnFinished(moveObjectUtilAnim: MoveObjectUtilAnim)
}
