/*
 * Connects the settings dialog to the home activity: it loads a small native ad into the dialog's
 * ad layout, opens the VIP popup, forwards the rows shared with the Me tab to the home listener,
 * and switches the app locale. The VIP popup and every forwarded row go through ?. on an activity
 * field, so each call is skipped while that field is null.
 */
package g3.videov2.direct.activity

import com.zeugmasolutions.localehelper.Locales
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.uihome.appinterface.OnSettingInterface
import g3.videov2.module.uihome.dialog.SettingDialog

class SettingDialogCallback(
    private val dialog: SettingDialog,
    private val activity: DirectUiHomeActivity,
) : OnSettingInterface {
    override fun onCallAds() {
        InstanceConnectLibWithAds.loadAdsNative(
            dialog.mSettingLayoutAds,
            InstanceConnectLibWithAds.nativeSmall
        )
    }

    override fun onPremiumClick() {
        activity.mPopupVip?.show()
    }

    // The rows the dialog shares with the Me tab do what they do there.
    override fun onClickFeedBack() { activity.mOnHomeListener?.onClickFeedBack() }
    override fun onClickShareApp() { activity.mOnHomeListener?.onClickShareApp() }
    override fun onClickSaveInFolder(path: String) { activity.mOnHomeListener?.onClickSaveInFolder(path) }
    override fun onClickPolicy() { activity.mOnHomeListener?.onClickPolicy() }
    override fun onClickCheckUpdate() { activity.mOnHomeListener?.onClickCheckUpdate() }
    override fun onClickFollowFaceBook() { activity.mOnHomeListener?.onClickFollowFaceBook() }
    override fun onClickRestore() { activity.mOnHomeListener?.onClickRestore() }

    /**
     * Runs the interface's default first, then dismisses the dialog before switching locale; true
     * selects Vietnamese, false English.
     */
    override fun onChangeLanguage(isLanguageVn: Boolean) {
        super.onChangeLanguage(isLanguageVn)
        dialog.dismiss()
        if (isLanguageVn) {
            activity.updateLocale(Locales.vietnamese)
        } else {
            activity.updateLocale(Locales.english)
        }
    }
}
