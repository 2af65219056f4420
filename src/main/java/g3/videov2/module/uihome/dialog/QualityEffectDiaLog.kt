/*
 * Shows a bottom sheet for choosing a video quality from three rows, for 480p, 720p and 1080p. On
 * activity creation it copies mQualityText from the SettingModel stored in Hawk into
 * mQualityString. listener then checks the matching radio button and wires up row taps, close and
 * apply. A row tap updates both the checked button and mQualityString. Apply pulls the first
 * number out of mQualityString and passes the label and that number to the registered callback.
 * Nothing is saved back to Hawk here.
 */
package g3.videov2.module.uihome.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.hawk.Hawk

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.SettingModel

import java.util.regex.Matcher
import java.util.regex.Pattern

class QualityEffectDiaLog : BottomSheetDialogFragment() {

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.setting_dialog_quality_effect, container, false)
    }

    /**
     * Holds the selected quality label. It is empty until onActivityCreated loads the stored
     * value, and it changes only when a row is tapped.
     */
    var mQualityString = ""
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var sizeModel = SettingModel(requireActivity())
        // Hawk must be initialised before get. The new SettingModel is only the fallback returned
        // when the key is unset.
        Hawk.init(requireContext()).build()
        sizeModel = Hawk.get("HAWK_SETTING", sizeModel)
        mQualityString = sizeModel.mQualityText
        listener()
    }

    private fun listener() {
        // The 480 button is checked first as a default. If the stored text matches none of the
        // three labels, that button stays checked while mQualityString keeps the stored text
        // unchanged.
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb480).isChecked = true
        // An exact string comparison against the current string resources decides which button to
        // check.
        if (mQualityString == getString(R.string.setting_string_480p)) {
            changeSelectedRadioButton(requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb480))
        } else if (mQualityString == getString(R.string.setting_string_720p)) {
            changeSelectedRadioButton(requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb720))
        } else if (mQualityString == getString(R.string.setting_string_1080p)) {
            changeSelectedRadioButton(requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb1080))
        }
        // Tapping anywhere in the row, not just on the button, selects the option and updates the
        // label that apply will send.
        requireView().findViewById<RelativeLayout>(R.id.uiSettingLayout480).setOnClickListener {
            changeSelectedRadioButton(requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb480))
            mQualityString = getString(R.string.setting_string_480p)
        }
        requireView().findViewById<RelativeLayout>(R.id.uiSettingLayout720).setOnClickListener {
            changeSelectedRadioButton(requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb720))
            mQualityString = getString(R.string.setting_string_720p)
        }
        requireView().findViewById<RelativeLayout>(R.id.uiSettingLayout1080).setOnClickListener {
            changeSelectedRadioButton(requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb1080))
            mQualityString = getString(R.string.setting_string_1080p)
        }

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgCloseQualityEffect), object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                dismiss()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgApplyQualityEffect), object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // Matches the first run of digits in the label. For example, a label of "720p"
                // yields 720.
                val pattern = Pattern.compile("(\\d+)")
                val matcher: Matcher = pattern.matcher(mQualityString)

                // If the label contains no digits, such as the initial empty string, apply does
                // nothing and the dialog stays open.
                if (matcher.find()) {
                    val number = matcher.group() // Lấy số đầu tiên tìm thấy trong chuỗi
                    mQualityEffectListener?.onQualityEffect(mQualityString,number.toInt())
                    dismiss()
                }
            }
        })

    }

    /**
     * Unchecks all three buttons before checking the chosen one, so only the passed button ends up
     * checked.
     */
    private fun changeSelectedRadioButton(selectedRadioButton: RadioButton) {
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb480).isChecked = false
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb720).isChecked = false
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb1080).isChecked = false
        selectedRadioButton.isChecked = true
    }

    /**
     * Optional. If none is set, apply still parses the label and dismisses the dialog.
     */
    private var mQualityEffectListener: QualityEffectListener? = null
    fun setCallbackQualityEffect(callback: QualityEffectListener) {
        this.mQualityEffectListener = callback
    }

    interface QualityEffectListener {
        fun onQualityEffect(title : String,value : Int)
    }
}
