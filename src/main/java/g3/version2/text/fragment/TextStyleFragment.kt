/*
 * Edits the style of the currently selected text sticker through bold, italic and two dash
 * toggles, an opacity slider, and an apply-for-all-time button that is forwarded to the host. Once
 * the activity exists, onActivityCreated binds the layout's views, registers this fragment as
 * their touch listener and calls fillData. fillData takes the controller's current sticker and
 * tints each toggle icon from its flags. Each toggle click flips the matching flag on that same
 * sticker, re-tints the icon and asks the activity to redraw. The slider writes alpha through the
 * controller and shows the raw percentage in a label.
 */
package g3.version2.text.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ControllerSticker
import g3.videoeditor.sticker.ItemSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class TextStyleFragment(mainEditorActivity: MainEditorActivity? = null) : Fragment(), OnCustomClickListener {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }
    /**
     * Null when the editor has no CustomViewMain, in which case fillData finds no sticker and
     * leaves the toggles untinted.
     */
    private var controlText: ControllerSticker? = null
    private var txtSizeStyle: TextView? = null
    private var seekBarOpacityStyle: SeekBar? = null
    private var btnTxtStyleBold: LinearLayout? = null
    private var btnTxtStyleItalic: LinearLayout? = null
    private var btnTxtDashCenter: LinearLayout? = null
    private var btnTxtDashUnder: LinearLayout? = null
    /**
     * Captured once in fillData, so later clicks edit this sticker even if the controller's
     * selection changes afterwards.
     */
    private var itemTextCurrent: ItemSticker? = null
    /**
     * Public so the host can reach the button. onApplyForAllTime is the host's hook and does
     * nothing unless it is replaced.
     */
    var btnApplyForAllTime: LinearLayout? = null
    var onApplyForAllTime: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.layout_text_adjust, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are bound before fillData runs, because fillData dereferences the four toggle
        // buttons with !! and would throw on unbound fields.
        this.controlText =
            (mainEditorActivity.findViewById(R.id.customViewMain) as CustomViewMain?)?.controllerTextSticker
        btnApplyForAllTime = view?.findViewById(R.id.btnApplyForAllTime)
        this.txtSizeStyle = view?.findViewById(R.id.txtSizeStyle)
        this.seekBarOpacityStyle = view?.findViewById(R.id.seekBarOpacityStyle)
        this.btnTxtStyleBold = view?.findViewById(R.id.btnTxtStyleBold)
        this.btnTxtStyleItalic = view?.findViewById(R.id.btnTxtStyleItalic)
        this.btnTxtDashCenter = view?.findViewById(R.id.btnTxtDashCenter)
        this.btnTxtDashUnder = view?.findViewById(R.id.btnTxtDashUnder)
        // All four toggles must exist in the layout or these !! throw. The apply button is
        // optional and is only wired if found.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtStyleBold!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtStyleItalic!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtDashCenter!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTxtDashUnder!!, this)
        btnApplyForAllTime?.let { UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it, this) }
        fillData()
    }

    private fun fillData() {
        itemTextCurrent = controlText?.getItemStickerCurrent()
        // With no selected sticker, the slider never gets a listener and every toggle click is
        // ignored. Only the apply button still works.
        if (itemTextCurrent == null) return
        fillBoolean(btnTxtDashCenter!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashText)
        fillBoolean(btnTxtDashUnder!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashUnderText)
        fillBoolean(btnTxtStyleBold!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isBoldText)
        fillBoolean(btnTxtStyleItalic!!.getChildAt(0), itemTextCurrent!!.itemStickerData.isItalicText)
        seekBarOpacityStyle?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isChange: Boolean) {
                // Progress is a percentage; scale it to an alpha value of 0..255
                (mainEditorActivity.findViewById(R.id.customViewMain) as CustomViewMain?)!!.controllerTextSticker.putAlpha(
                    (progress * 2.55).toInt()
                )
                // The alpha sent above goes to the controller, not to itemTextCurrent, and only
                // shows after this redraw. For example, progress 50 gives 127 because 127.5 is
                // truncated, and progress 100 gives 255.
                mainEditorActivity.refreshDraw()
                txtSizeStyle?.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Without a sticker, only the apply button gets through. v!! throws if the listener is
        // called with no view.
        if (itemTextCurrent == null && v!! !== btnApplyForAllTime) return
        if (v!! === btnTxtStyleBold) {
            // The flag is flipped before fillBoolean so the icon tint matches the new value, which
            // the redraw then renders.
            itemTextCurrent?.itemStickerData?.isBoldText = !itemTextCurrent!!.itemStickerData.isBoldText
            btnTxtStyleBold?.let {
                it.getChildAt(0)?.let {it ->
                    fillBoolean(it, itemTextCurrent!!.itemStickerData.isBoldText)
                }
            }
            mainEditorActivity.refreshDraw()
        } else if (v === btnTxtStyleItalic) {
            btnTxtStyleItalic?.let {
                itemTextCurrent?.itemStickerData?.isItalicText = !itemTextCurrent!!.itemStickerData.isItalicText
                fillBoolean(it.getChildAt(0), itemTextCurrent!!.itemStickerData.isItalicText)
                mainEditorActivity.refreshDraw()
            }
        } else if (v === btnTxtDashCenter) {
            btnTxtDashCenter?.let {
                itemTextCurrent?.itemStickerData?.isDashText = !itemTextCurrent!!.itemStickerData.isDashText
                fillBoolean(it.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashText)
                mainEditorActivity.refreshDraw()
            }
        } else if (v === btnTxtDashUnder) {
            btnTxtDashUnder?.let {
                itemTextCurrent?.itemStickerData?.isDashUnderText = !itemTextCurrent!!.itemStickerData.isDashUnderText
                fillBoolean(it.getChildAt(0), itemTextCurrent!!.itemStickerData.isDashUnderText)
                mainEditorActivity.refreshDraw()
            }
        } else if (v === btnApplyForAllTime) {
            // Runs whether or not a sticker is selected, since the guard above lets this button
            // through.
            onApplyForAllTime.invoke()
        }
    }

    /**
     * The view is a button's first child and must be an ImageView, or the cast in the tint helpers
     * throws.
     */
    private fun fillBoolean(view: View, isBoolean: Boolean) {
        if (isBoolean) {
            setButtonSelect(view)
        } else {
            setButtonUnSelect(view)
        }
    }

    private fun setButtonSelect(view: View?) {
        (view as ImageView).setColorFilter(Color.parseColor("#50B7FF"))
    }

    private fun setButtonUnSelect(view: View?) {
        val imageView = view as ImageView
        imageView.setColorFilter(Color.parseColor("#959595"))
    }
}
