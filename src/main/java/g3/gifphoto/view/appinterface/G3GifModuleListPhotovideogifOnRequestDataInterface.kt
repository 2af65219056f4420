/*
 * Callbacks that return an image list, a GIF path with its position, or a video path. Each
 * defaults to doing nothing.
 */
package g3.gifphoto.view.appinterface

import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyImageModel

interface G3GifModuleListPhotovideogifOnRequestDataInterface {
    fun resultImage(listImageModelG3GifModuleListPhotovideogif: ArrayList<G3GifModuleListPhotovideogifMyImageModel>){}
    fun resultGif(path: String, position: Int){}
    fun resultVideo(path: String){}
}
