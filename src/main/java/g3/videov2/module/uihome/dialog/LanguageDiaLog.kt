/*
 * Bottom sheet for choosing between Vietnamese and English. Once the host activity exists, it
 * checks the radio button that matches the current locale's country and styles the chosen and
 * unchosen options. It also wires the close and apply buttons. Apply reports the choice through
 * the listener given to setCallbackLanguage, and the choice is dropped if no listener was set.
 */
package g3.videov2.module.uihome.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zeugmasolutions.localehelper.getCurrentLocale
import com.zeugmasolutions.localehelper.Locales

import g3.videov2.module.clickutils.LibClickAnimUtils.Companion.setOnCustomTouchViewScaleNotOther
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R

class LanguageDiaLog : BottomSheetDialogFragment() {

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    /**
     * Held only in this field, so the caller must set it on each instance before the user taps
     * apply.
     */
    private var callback: BottomSheetListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.setting_dialog_language, container, false)
    }

    /**
     * Setup waits until this point so that requireView and requireActivity both return the
     * inflated view and its host.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listener(requireActivity())
    }

    private fun listener(activity: Activity) {
        val fontSemibold = ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold)
        val fontRegular = ResourcesCompat.getFont(activity, R.font.segoe_ui_regular)

        // Only the country parts are compared. A locale whose country equals that of
        // Locales.vietnamese checks the Vietnamese button, and every other locale checks English.
        if (activity.getCurrentLocale().country == Locales.vietnamese.country) {
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbVn).isChecked = true
        } else {
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbEnglish).isChecked = true
        }

        // Reads back the state just set above. The checked option gets the semibold font and the
        // first color, and the other option gets the regular font and the second color. This code
        // applies the styles only once, at setup.
        if (requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbVn).isChecked) {
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbVn).typeface = fontSemibold
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbVn)
                .setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbEnglish).typeface =
                fontRegular
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbEnglish)
                .setTextColor(Color.parseColor("#9AA0C5"))
        } else {
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbVn).typeface = fontRegular
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbVn)
                .setTextColor(Color.parseColor("#9AA0C5"))
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbEnglish).typeface =
                fontSemibold
            requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbEnglish)
                .setTextColor(Color.parseColor("#000000"))
        }

        requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgClose)
            .setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    dismiss()
                }
            })
        requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgApply)
            .setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Dismisses first, then reads the Vietnamese button's checked state: true
                    // means Vietnamese and false means English.
                    dismiss()
                    if (requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRbVn).isChecked) {
                        callback?.onLanguage(true)
                    } else {
                        callback?.onLanguage(false)
                    }

                }
            })
    }

    fun setCallbackLanguage(callback: BottomSheetListener) {
        this.callback = callback
    }

    /**
     * isLanguageVn is true when the Vietnamese option was checked at the moment apply was tapped.
     */
    interface BottomSheetListener {
        fun onLanguage(isLanguageVn: Boolean)
    }
}
