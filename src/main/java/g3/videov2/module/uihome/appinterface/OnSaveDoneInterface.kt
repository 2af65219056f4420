/*
 * Declares callbacks for a post-save screen: going home, opening GIF tools, upgrade and rating
 * prompts, and sharing the saved file by path to a chosen target. Every member defaults to doing
 * nothing, so implementers override only the ones they need.
 */
package g3.videov2.module.uihome.appinterface

interface OnSaveDoneInterface {
    fun onClickHome() {}
    fun onCameraGif() {}
    fun onRecorderGif() {}
    fun onEditGif() {}
    fun onCropGif() {}
    fun onCompressGif() {}
    fun onGifToPhoto() {}
    fun onPhotoToGif() {}
    fun onVideoToGif() {}
    fun onGifToVideo() {}
    fun onClickBtnVip() {}
    fun onClickBtnRateUs() {}
    fun onClickShareFb(path: String) {}
    fun onClickShareInstagram(path: String) {}
    fun onClickSharePinterest(path: String) {}
    fun onClickShareTwitter(path: String) {}
    fun onClickShareMessage(path: String) {}
    fun onClickShareMore(path: String) {}
    fun onShowPopupBackSave() {}
}
