/*
 * Declares settings-screen callbacks, from project picks and folder paths to language switching
 * and ads. Every member has an empty default, so implementers override only the ones they need.
 */
package g3.videov2.module.uihome.appinterface

import g3.videov2.module.uihome.entities.HomeProject

interface OnSettingInterface {
    fun onClickItemProject(item: HomeProject){}
    fun onClickSaveInFolder(path: String){}
    fun onClickViewAllProject(){}
    fun onPremiumClick(){}
    fun onClickFeedBack(){}
    fun onClickFollowFaceBook(){}
    fun onClickShareApp(){}
    fun onClickCheckUpdate(){}
    fun onClickPolicy(){}
    fun onClickRestore(){}
    fun onChangeLanguage(isLanguageVn: Boolean){}
    fun onCallAds(){}
    fun onMyGalleryGif(){}
}
