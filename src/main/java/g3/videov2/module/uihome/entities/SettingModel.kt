/*
 * Mutable video settings: 200 images and quality 720 by default, with a label read once from
 * resources at construction and a save path that starts null.
 */
package g3.videov2.module.uihome.entities

import android.content.Context

import g3.videov2.module.uihome.R

class SettingModel(context: Context) {
    var mTotalImage = 200
    var mQuality = 720
    var mQualityText: String = context.getString(R.string.setting_string_720p)
    var mPathSave: String? = null

}
