package g3.videoeditor.myinterface

import g3.videoeditor.myObject.ObjectUtilAnim

/** Told when an ObjectUtilAnim ends a loop and when it finishes. */
interface ObjectUtilAnimListener {
    fun onFinishLoop(objectUtilAnim: ObjectUtilAnim)
    fun onFinished(objectUtilAnim: ObjectUtilAnim)
}
