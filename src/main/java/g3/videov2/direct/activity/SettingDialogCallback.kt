package g3.videov2.direct.activity

import com.zeugmasolutions.localehelper.Locales
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.uihome.appinterface.OnSettingInterface
import g3.videov2.module.uihome.dialog.SettingDialog

class SettingDialogCallback(
    private val dialog: SettingDialog,
    private val activity: DirectUiHomeActivity,
) : OnSettingInterface {
    /**
     * Loads a small native ad into the dialog's ad layout.
     */
    override fun onCallAds() {
        InstanceConnectLibWithAds.loadAdsNative(
            dialog.mSettingLayoutAds,
            InstanceConnectLibWithAds.nativeSmall
        )
    }

    override fun onPremiumClick() {
        // Does nothing if the VIP popup is null.
        activity.mPopupVip?.show()
    }

    override fun onChangeLanguage(isLanguageVn: Boolean) {
        super.onChangeLanguage(isLanguageVn)
        // The dialog is closed before the locale changes.
        dialog.dismiss()
        // True selects Vietnamese; anything else selects English.
        if (isLanguageVn) {
            activity.updateLocale(Locales.vietnamese)
        } else {
            activity.updateLocale(Locales.english)
        }
    }
}
