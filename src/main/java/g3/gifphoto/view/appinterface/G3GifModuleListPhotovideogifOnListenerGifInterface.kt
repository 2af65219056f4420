/*
 * Callbacks that report a GIF action for a path. The crop and compress callbacks do nothing unless
 * overridden.
 */
package g3.gifphoto.view.appinterface

interface G3GifModuleListPhotovideogifOnListenerGifInterface {
    fun onClickEditGif(path: String)
    fun onClickGifToImage(path: String)
    fun onClickGifToVideo(pathGif: String)
    fun onClickEditGifManager(path: String)
    fun onClickCropGif(path: String){}
    fun onClickCompressGif(path: String){}
}
