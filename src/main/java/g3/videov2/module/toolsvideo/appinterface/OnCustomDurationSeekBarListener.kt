/*
 * Receives the start of a duration change, then float values.
 */
package g3.videov2.module.toolsvideo.appinterface

interface OnCustomDurationSeekBarListener {
    fun onStartChange()
    fun onChange(value: Float)
}
