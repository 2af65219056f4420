/*
 * Reports whether the default locale's language is "vi", compared without regard to case.
 */
package g3.videov2.module.uihome.utils

import java.util.Locale

object SettingConstantUtil {
    const val VALUE_PROGRESS_BRIGHTNESS = 60

    fun isLocaleVn(): Boolean {
        return getCurrentLocale().equals("vi", true)
    }

    private fun getCurrentLocale(): String {
        return Locale.getDefault().language
    }
}
