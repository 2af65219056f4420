/*
 * Holds output quality and aspect ratio, defaulting to 0 and 1:1.
 */
package g3.version2.saveproject.objectData

import g3.version2.WidthHeightF

class SettingData  {
    var quality: Int = 0
    var ratio: WidthHeightF = WidthHeightF(1f, 1f)
}
