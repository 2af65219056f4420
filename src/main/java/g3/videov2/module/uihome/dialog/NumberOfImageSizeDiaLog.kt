/*
 * Shows a bottom sheet where the user picks an image count with a seek bar. When the activity is
 * created, it loads the saved SettingModel from Hawk, shows its mTotalImage in both the seek bar
 * and the label, and then wires up the controls. The seek bar keeps the label in step with its
 * value and holds that value at or above minimumValue. Apply hands the current progress to the
 * registered callback and closes the sheet, without writing the value back to storage.
 */
package g3.videov2.module.uihome.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.hawk.Hawk

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.SettingModel

class NumberOfImageSizeDiaLog : BottomSheetDialogFragment() {


    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.setting_dialog_number_of_image, container, false)
    }

    /**
     * initView runs before listener, so setting the stored progress does not pass through the
     * change handler. Both methods rely on the view inflated in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        listener()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        var sizeModel = SettingModel(requireActivity())
        // Hawk is initialised before the read. The freshly built SettingModel is only the default
        // that get returns when nothing is stored under the key.
        Hawk.init(requireContext()).build()
        sizeModel = Hawk.get("HAWK_SETTING", sizeModel)
        requireView().findViewById<TextView>(R.id.uiSettingTvSelectSeekBar).text =
            sizeModel.mTotalImage.toString()
        requireView().findViewById<SeekBar>(R.id.uiSettingSeekBar).progress = sizeModel.mTotalImage
    }

    /**
     * The lowest count the seek bar is allowed to hold and display.
     */
    private val minimumValue: Int = 1

    @SuppressLint("SetTextI18n")
    private fun listener() {
        requireView().findViewById<SeekBar>(R.id.uiSettingSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Clamping example: dragging to 0 sets progress to 1, which re-enters this
                    // handler with progress 1. That call leaves the value alone and writes "1" to
                    // the label.
                    if (progress <= minimumValue) {
                        requireView().findViewById<SeekBar>(R.id.uiSettingSeekBar).progress =
                            minimumValue
                    }
                    // Reads the bar's progress rather than the progress argument, so the label
                    // shows the clamped value and not the raw one.
                    requireView().findViewById<TextView>(R.id.uiSettingTvSelectSeekBar).text = requireView().findViewById<SeekBar>(R.id.uiSettingSeekBar).progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgCloseNumberOfImage), object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                dismiss()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgApplyNumberOfImage), object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
               // If no callback is registered, the value is dropped and the dialog still closes.
               mNumBerOfImageListener?.onNumberOfImage(requireView().findViewById<SeekBar>(R.id.uiSettingSeekBar).progress)
                dismiss()
            }
        })
    }

    /**
     * Set by the caller through setCallbackNumBerOfImage and may stay null.
     */
    private var mNumBerOfImageListener: NumberOfImageListener? = null
    fun setCallbackNumBerOfImage(callback: NumberOfImageListener) {
        this.mNumBerOfImageListener = callback
    }

    interface NumberOfImageListener {
        fun onNumberOfImage(value : Int)
    }

}
