/*
 * One callback that receives a list of path strings at once.
 */
package g3.gifphoto.view.appinterface

interface G3ListPhotoOnListenerSaveGifToImage {
    fun onSelectSaveDone(path: ArrayList<String>)
}
