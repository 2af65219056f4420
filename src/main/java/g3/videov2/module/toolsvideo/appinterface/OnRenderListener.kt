/*
 * Single callback, onBack, taking no arguments and returning nothing.
 */
package g3.videov2.module.toolsvideo.appinterface

interface OnRenderListener {
    fun onBack()
}
