/*
 * CustomPlayerControlView calls onStart when scrubbing begins, onStop after seeking.
 */
package g3.videov2.module.toolsvideo.appinterface

interface OnCustomScrubListener {
    fun onStart()
    fun onStop()
}
