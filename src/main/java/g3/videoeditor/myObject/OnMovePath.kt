package g3.videoeditor.myObject

/**
 * Told when a MovePath starts, moves one frame, ends a loop and finishes. Does nothing unless a
 * subclass overrides the steps it needs.
 */
open class OnMovePath {
    open fun OnStart(movePath: MovePath) {}
    open fun OnUpdate(movePath: MovePath) {}
    open fun OnFinishLoop(movePath: MovePath, count: Int) {}
    open fun OnFinish(movePath: MovePath) {}
}
