/*
 * Customizes the image picker: it shows a native ad on creation, caps how many images can be
 * picked from the saved settings, and prepares the app folder once permission is granted.
 */
package g3.videoeditor.activity

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.activity.PickImageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.uihome.entities.SettingModel

class MainPickImageActivity : PickImageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.pickImageLayoutAds), InstanceConnectLibWithAds.native180)
    }


    override fun setMaxImage() {
        val mContext: Context = this@MainPickImageActivity
        val settingModel= SettingModel(mContext)
        // Hawk has to be initialized before the get below can read stored settings.
        Hawk.init(mContext).build()
        // When nothing is stored under this key, the fresh SettingModel is returned, so its total
        // image count becomes the limit.
        val mSettingGet = Hawk.get("HAWK_SETTING", settingModel)
        mMaxImage = mSettingGet.mTotalImage
    }

    override fun permissionSuccess() {
        //init first directory
        ConfigCameraG.initFolder(this)
    }
}
