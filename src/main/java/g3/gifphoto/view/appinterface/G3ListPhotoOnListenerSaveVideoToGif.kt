/*
 * One callback that receives a single path string when done.
 */
package g3.gifphoto.view.appinterface

interface G3ListPhotoOnListenerSaveVideoToGif {
    fun onSelectSaveDone(path: String)
}
