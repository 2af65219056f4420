package g3.videoeditor.myinterface

import g3.videoeditor.myObject.ValueMovePath

/** Told when a ValueMovePath ends a loop and when it finishes. */
interface ValueMovePathListener {
    fun OnFinishLoop(valueMovePath: ValueMovePath)
    fun OnFinished(valueMovePath: ValueMovePath)
}
