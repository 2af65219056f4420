/*
 * One callback that hands the listener a list of image models.
 */
package g3.gifphoto.view.appinterface

import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyImageModel

interface G3GifModuleListPhotovideogifOnListenerImageInterface {
    fun onImageClick(list: ArrayList<G3GifModuleListPhotovideogifMyImageModel>)
}
