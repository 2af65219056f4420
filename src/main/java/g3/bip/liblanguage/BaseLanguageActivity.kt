package g3.bip.liblanguage

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.zeugmasolutions.localehelper.LocaleHelper
import java.util.Locale

/**
 * Activity shown in the app's chosen language (LocaleHelper keeps the choice); updateLocale
 * changes the language and redraws the screen in it.
 */
open class BaseLanguageActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    open fun updateLocale(locale: Locale) {
        LocaleHelper.setLocale(this, locale)
        recreate()
    }
}
