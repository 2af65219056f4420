/*
 * Two callbacks, each taking a single video path string.
 */
package g3.gifphoto.view.appinterface

interface G3GifModuleListPhotovideogifOnListenerVideoInterface {
    fun onVideoListener(path: String)
    fun onClickVideoManager(path: String)
}
