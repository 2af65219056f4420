package g3.videoeditor.adjust

/**
 * Events of the adjust panel: a slider moved, touched or released, undo/redo, reset.
 */
interface OnChangeAdjustment {
    fun onProgressChanged()
    fun onStartTrackingTouch()
    fun onStopTrackingTouch()
    fun onUndoRedo()
    fun onReset()
}
