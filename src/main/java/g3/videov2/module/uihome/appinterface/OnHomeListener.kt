/*
 * Declares the callbacks a host implements to react to home-screen actions: item taps, GIF and
 * video tool buttons, project and template picks, settings-style links, and ad checks. Only
 * OnItemClick must be implemented. Every other member has an empty default body, so an implementer
 * overrides just the events it handles and the rest are silently ignored. Callers pass data
 * straight through, such as a path, a HomeProject, or a link and name pair, and no member returns
 * a result.
 */
package g3.videov2.module.uihome.appinterface

import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.ListPhoto
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel

interface OnHomeListener {
    /**
     * This is the one abstract member, so every implementer must handle taps that are identified
     * by position.
     */
    fun OnItemClick(position: Int)
    fun OnItemDownload() {}
    fun onShowUIHome(uiHome: UIHomeResponseModel) {}
    fun onClickUIHomeApp(itemUiHome: UIHomeDataModel) {}
    fun onClickTopApp(topApp: TopAppDataModel) {}
    fun onClickItemListApp(listPhoto: ListPhoto) {}
    fun onCameraGif() {}
    fun onRecorderGif() {}
    fun onEditGif() {}
    fun onCropGif() {}
    fun onCompressGif() {}
    fun onGifToPhoto() {}
    fun onPhotoToGif() {}
    fun onVideoToGif() {}
    fun onGifToVideo() {}
    fun onClickCreateNow() {}
    fun onClickSaveInFolder(path: String) {}
    fun onClickShareDiscover(path: String) {}
    fun onClickTemplateUser(linkData: String, name: String) {}
    fun onClickItemProject(item: HomeProject) {}
    fun onClickShareApp() {}
    fun onClickRestore() {}
    fun onClickViewAllProject() {}
    fun onClickFollowFaceBook() {}
    fun onClickFeedBack() {}
    fun onClickCheckUpdate() {}
    fun onClickPolicy() {}
    fun onRate() {}
    fun onClickBannerGifAddText() {}
    fun onClickBannerGifTransition() {}
    fun onClickBannerGifTranform() {}
    fun onClickBtnAdjustVideo() {}
    fun onClickBtnCropVideo() {}
    fun onClickBtnRotateVideo() {}
    fun onClickBtnResizeVideo() {}
    fun onClickBtnFastAndSlow() {}
    fun onClickBtnAddAudio() {}
    fun onClickBtnRemoveAudioVideo() {}
    fun onClickBtnVideoMp3() {}
    fun onClickBtnReverseVideo() {}
    fun onClickBtnFilterVideo() {}
    fun onClickBtnVideoToGif() {}
    fun onClickBtnSnapVideo() {}
    fun onClickBtnVideoMaker() {}
    fun onClickBtnFormatVideo() {}
    fun onClickBtnJoiner() {}
    fun onClickBtnTrimmer() {}
    fun onClickBtnVip() {}
    fun onClickVipTmp() {}
    fun onClickBtnSetting() {}
    fun onClickBtnRateUs() {}
    /**
     * Both flags are forwarded unchanged, and what they mean is left to the implementer.
     */
    fun checkLoadOpenAdsAndInter(isFinish: Boolean, isFirstTime: Boolean) {}
    fun onCheckInterstitialAds() {}
}
