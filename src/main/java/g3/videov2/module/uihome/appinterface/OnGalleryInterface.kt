/*
 * Callback for a tapped gallery entry, handed that entry's path.
 */
package g3.videov2.module.uihome.appinterface

interface OnGalleryInterface {
    fun onClickItem(path: String)
}
