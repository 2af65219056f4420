/*
 * Stand-in for com.zeugmasolutions.localehelper (locale-helper-android). The served 1.5.x has
 * other member names than the code calls (Locales.english, Context.getCurrentLocale()) and pulls
 * appcompat 1.4 / core 1.7. Keeps the chosen locale in SharedPreferences and applies it to
 * contexts; activities change it through g3.bip.liblanguage.BaseLanguageActivity.
 */
package com.zeugmasolutions.localehelper

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    private const val PREFS = "locale_helper"
    private const val KEY_LANGUAGE = "language"
    private const val KEY_COUNTRY = "country"

    /** The locale last set with setLocale, or the system default when none was set. */
    fun getLocale(context: Context): Locale {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val language = prefs.getString(KEY_LANGUAGE, null) ?: return Locale.getDefault()
        return Locale(language, prefs.getString(KEY_COUNTRY, "") ?: "")
    }

    /** Stores [locale] as the app's locale and makes it the default of this process. */
    fun setLocale(context: Context, locale: Locale) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANGUAGE, locale.language)
            .putString(KEY_COUNTRY, locale.country)
            .apply()
        Locale.setDefault(locale)
    }

    /** [base] seen through the stored locale (unchanged when it already uses it). */
    fun onAttach(base: Context): Context {
        val locale = getLocale(base)
        val configuration = Configuration(base.resources.configuration)
        if (configuration.locales.get(0) == locale) {
            return base
        }
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }
}

object Locales {
    @JvmField
    val English: Locale = Locale("en", "US")

    @JvmField
    val Vietnamese: Locale = Locale("vi", "VN")

    val english: Locale get() = English
    val vietnamese: Locale get() = Vietnamese
}

val Context.currentLocale: Locale
    get() = LocaleHelper.getLocale(this)

@JvmName("currentLocaleOf")
fun Context.getCurrentLocale(): Locale = currentLocale
