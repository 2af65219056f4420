/*
 * Lets the user edit the paragraph settings of the selected text sticker: alignment, bold, italic,
 * two dash styles, and letter and line spacing. Once the host activity exists, onActivityCreated
 * binds the views and listeners and calls fillData. fillData reads the current sticker from the
 * editor's controller and mirrors its data onto the buttons and seek bars. Taps go through
 * OnCustomClick, which writes the sticker data, repaints the button icons and asks the activity to
 * redraw; seek bar drags go through onProgressChanged. Both handlers share the sticker held in
 * itemTextCurrent, which fillData sets and each progress change reloads.
 */
package g3.version2.text.fragment

import android.graphics.Paint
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
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

/**
 * The fragment is its own tap and seek bar listener, so each handler tells sources apart by
 * comparing the incoming view with the bound fields.
 */
class TextParagraphFragment(mainEditorActivity: MainEditorActivity? = null) :
    Fragment(), OnCustomClickListener, SeekBar.OnSeekBarChangeListener {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }


    /**
     * Runs when the apply-for-all button is tapped, even with no sticker selected. It is empty by
     * default, so a tap does nothing until the owner assigns a handler.
     */
    var onApplyForAllTime: () -> Unit = {}
    /**
     * Text sticker controller of the editor's main canvas view. When it is null, fillData returns
     * early and every control keeps its layout default.
     */
    private var controlText: ControllerSticker? = null
    /**
     * Sticker being edited. fillData sets it, and every seek bar change replaces it with the
     * controller's current item, so taps act on whichever item was read last.
     */
    private var itemTextCurrent: ItemSticker? = null

    var btnApplyForAllTime: LinearLayout? = null


    /**
     * This bar gets the shared listener, but onProgressChanged has no branch for it, so moving it
     * writes no sticker data and only refreshes the spacing labels.
     */
    private var seekBarTextSize: SeekBar? = null
    private var seekBarCharacterTextSticker: SeekBar? = null
    private var seekBarLineTextSticker: SeekBar? = null


    /**
     * These labels show spacing as a percentage recomputed from the stored sticker data, not
     * copied from the bar's progress.
     */
    private var txtProgressSeekbarCharacter: TextView? = null
    private var txtProgressSeekbarLine: TextView? = null


    private var btnTxtAlignLeft: LinearLayout? = null
    private var btnTxtAlignCenter: LinearLayout? = null
    private var btnTxtAlignRight: LinearLayout? = null
    private var btnTxtStyleBold: LinearLayout? = null
    private var btnTxtStyleItalic: LinearLayout? = null
    private var btnTxtDashCenter: LinearLayout? = null
    private var btnTxtDashUnder: LinearLayout? = null


    /**
     * Only inflates the layout; every view lookup waits for onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.layout_text_paragraph, container, false)
    }

    /**
     * Listeners are attached before fillData runs. Its progress assignments then trigger
     * onProgressChanged, which fills the percentage labels as the panel opens.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controlText =
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker

        btnApplyForAllTime = view?.findViewById(R.id.btnApplyForAllTime)

        seekBarTextSize = view?.findViewById(R.id.seekBarTextSize)
        seekBarCharacterTextSticker = view?.findViewById(R.id.seekBarCharacterTextSticker)
        seekBarLineTextSticker = view?.findViewById(R.id.seekBarLineTextSticker)

        txtProgressSeekbarCharacter = view?.findViewById(R.id.txtProgressSeekbarCharacter)
        txtProgressSeekbarLine = view?.findViewById(R.id.txtProgressSeekbarLine)

        seekBarTextSize?.setOnSeekBarChangeListener(this)
        seekBarCharacterTextSticker?.setOnSeekBarChangeListener(this)
        seekBarLineTextSticker?.setOnSeekBarChangeListener(this)

        btnTxtAlignLeft = view?.findViewById(R.id.btnTxtAlignLeft)
        btnTxtAlignCenter = view?.findViewById(R.id.btnTxtAlignCenter)
        btnTxtAlignRight = view?.findViewById(R.id.btnTxtAlignRight)

        btnTxtStyleBold = view?.findViewById(R.id.btnTxtStyleBold)
        btnTxtStyleItalic = view?.findViewById(R.id.btnTxtStyleItalic)

        btnTxtDashCenter = view?.findViewById(R.id.btnTxtDashCenter)
        btnTxtDashUnder = view?.findViewById(R.id.btnTxtDashUnder)

        // The seven style and alignment buttons are dereferenced with !!, while the apply button
        // is reached through a safe call.
        btnTxtAlignLeft!!.setOnCustomTouchViewScaleNotOther(this)
        btnTxtAlignCenter!!.setOnCustomTouchViewScaleNotOther(this)
        btnTxtAlignRight!!.setOnCustomTouchViewScaleNotOther(this)

        btnTxtStyleBold!!.setOnCustomTouchViewScaleNotOther(this)
        btnTxtStyleItalic!!.setOnCustomTouchViewScaleNotOther(this)

        btnTxtDashCenter!!.setOnCustomTouchViewScaleNotOther(this)
        btnTxtDashUnder!!.setOnCustomTouchViewScaleNotOther(this)
        btnApplyForAllTime?.setOnCustomTouchViewScaleNotOther(this)


        fillData()
    }

    /**
     * Copies the current sticker's spacing, alignment and toggle flags onto the controls. It never
     * sets the text size bar.
     */
    private fun fillData() {
        itemTextCurrent = controlText?.getItemStickerCurrent()
        // With no selected sticker, the bars and icons stay as inflated and itemTextCurrent stays
        // null. OnCustomClick then ignores every tap except apply-for-all.
        if (itemTextCurrent == null) return


        // Converts the stored spacing into a bar position within ItemSticker's minimum and
        // maximum. onProgressChanged converts back with percentageToValueInRange.
        val letterSpacing = AppUtil.valueToPercentageInRange(
            itemTextCurrent!!.itemStickerData.textLetterSpacing,
            ItemSticker.MIN_SPACING_CHARACTER,
            ItemSticker.MAX_SPACING_CHARACTER
        )

        // A progress set from code arrives in onProgressChanged with fromUser false, so it only
        // refreshes the label and writes nothing back.
        seekBarCharacterTextSticker?.progress = letterSpacing

        val lineSpacing = AppUtil.valueToPercentageInRange(
            itemTextCurrent!!.itemStickerData.textLineSpacing,
            ItemSticker.MIN_SPACING_LINE,
            ItemSticker.MAX_SPACING_LINE
        )

        seekBarLineTextSticker?.progress = lineSpacing


        fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
        fillBoolean(btnTxtDashCenter!!, itemTextCurrent!!.itemStickerData.isDashText)
        fillBoolean(btnTxtDashUnder!!, itemTextCurrent!!.itemStickerData.isDashUnderText)
        fillBoolean(btnTxtStyleBold!!, itemTextCurrent!!.itemStickerData.isBoldText)
        fillBoolean(btnTxtStyleItalic!!, itemTextCurrent!!.itemStickerData.isItalicText)


    }

    /**
     * Each style branch changes one field of the sticker data, repaints only the affected icons,
     * then calls refreshDraw so the canvas shows the change.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Apply-for-all passes even without a sticker. Every other tap needs one, since the
        // branches below dereference itemTextCurrent with !!.
        if (v != btnApplyForAllTime && itemTextCurrent == null) return
        // Example: tapping center while left is set stores CENTER. fillAlign then reverts all
        // three alignment icons to plain and shows the center one as picked.
        if (v!! == btnTxtAlignLeft) {

            (itemTextCurrent?.itemStickerData)?.textAlignment = Paint.Align.LEFT
            fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
            mainEditorActivity.refreshDraw()

        } else if (v == btnTxtAlignCenter) {
            (itemTextCurrent?.itemStickerData)?.textAlignment = Paint.Align.CENTER
            fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
            mainEditorActivity.refreshDraw()
        } else if (v == btnTxtAlignRight) {
            (itemTextCurrent?.itemStickerData)?.textAlignment = Paint.Align.RIGHT
            fillAlign(itemTextCurrent!!.itemStickerData.textAlignment)
            mainEditorActivity.refreshDraw()
        } else if (v == btnTxtStyleBold) {
            (itemTextCurrent?.itemStickerData)?.isBoldText =
                !itemTextCurrent!!.itemStickerData.isBoldText
            // Example: with bold false, a tap stores true and swaps in the bold pick icon; a
            // second tap reverts both the flag and the icon.
            fillBoolean(btnTxtStyleBold!!, itemTextCurrent!!.itemStickerData.isBoldText)
            mainEditorActivity.refreshDraw()
        } else if (v == btnTxtStyleItalic) {
            (itemTextCurrent?.itemStickerData)?.isItalicText =
                !itemTextCurrent!!.itemStickerData.isItalicText
            fillBoolean(btnTxtStyleItalic!!, itemTextCurrent!!.itemStickerData.isItalicText)
            mainEditorActivity.refreshDraw()
        } else if (v == btnTxtDashCenter) {
            (itemTextCurrent?.itemStickerData)?.isDashText =
                !itemTextCurrent!!.itemStickerData.isDashText
            fillBoolean(btnTxtDashCenter!!, itemTextCurrent!!.itemStickerData.isDashText)
            mainEditorActivity.refreshDraw()
        } else if (v == btnTxtDashUnder) {
            (itemTextCurrent?.itemStickerData)?.isDashUnderText =
                !itemTextCurrent!!.itemStickerData.isDashUnderText
            fillBoolean(btnTxtDashUnder!!, itemTextCurrent!!.itemStickerData.isDashUnderText)
            mainEditorActivity.refreshDraw()
        } else if (v == btnApplyForAllTime) {
            // The fragment does nothing else here; the owner's handler decides what applying to
            // all means.
            onApplyForAllTime.invoke()
        }
    }

    /**
     * Maps a flag to the picked or plain icon of one toggle button.
     */
    private fun fillBoolean(view: View, isBoolean: Boolean) = if (isBoolean) {
        setButtonSelect(view)
    } else {
        setButtonUnSelect(view)
    }


    /**
     * Alignment is exclusive, so selecting one option first clears all three. An alignment outside
     * the three listed leaves the icons untouched.
     */
    private fun fillAlign(align: Paint.Align) {
        when (align) {
            Paint.Align.LEFT -> {
                setButtonAlignSelect(btnTxtAlignLeft!!)
            }
            Paint.Align.RIGHT -> {
                setButtonAlignSelect(btnTxtAlignRight!!)
            }
            Paint.Align.CENTER -> {
                setButtonAlignSelect(btnTxtAlignCenter!!)
            }
            else -> {

            }
        }
    }


    private fun unSelectAllButtonAlign() {
        setButtonUnSelect(btnTxtAlignLeft!!)
        setButtonUnSelect(btnTxtAlignRight!!)
        setButtonUnSelect(btnTxtAlignCenter!!)
    }

    private fun setButtonAlignSelect(view: View) {
        unSelectAllButtonAlign()
        setButtonSelect(view)
    }

    /**
     * Dispatches on the button's id and sets the picked drawable on the image child whose id is
     * paired with that button. A view with any other id is left unchanged.
     */
    private fun setButtonSelect(view: View) {
        when (view.id) {
            R.id.btnTxtAlignCenter -> {
                view.findViewById<ImageView>(R.id.imgTxtAlignCenter)
                    .setImageResource(R.drawable.ic_text_align_center_pick)
            }
            R.id.btnTxtAlignLeft -> {
                view.findViewById<ImageView>(R.id.imgTxtAlignLeft)
                    .setImageResource(R.drawable.ic_text_align_left_pick)
            }

            R.id.btnTxtAlignRight -> {
                view.findViewById<ImageView>(R.id.imgTxtAlignRight)
                    .setImageResource(R.drawable.ic_text_align_right_pick)
            }
            R.id.btnTxtDashCenter -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtDashCenter)
                    .setImageResource(R.drawable.ic_text_dash_center_pick)
            }
            R.id.btnTxtDashUnder -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtDashUnder)
                    .setImageResource(R.drawable.ic_text_align_dash_under_pick)
            }

            R.id.btnTxtStyleBold -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtStyleBold)
                    .setImageResource(R.drawable.ic_text_style_bold_pick)
            }
            R.id.btnTxtStyleItalic -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtStyleItalic)
                    .setImageResource(R.drawable.ic_text_style_italic_pick)
            }

        }
    }

    /**
     * Restores the plain drawables. For the dash and style toggles it also clears the image
     * background with resource 0; the alignment icons keep their background.
     */
    private fun setButtonUnSelect(view: View) {
        when (view.id) {
            R.id.btnTxtAlignCenter -> {
                view.findViewById<ImageView>(R.id.imgTxtAlignCenter)
                    .setImageResource(R.drawable.ic_text_align_center)
            }
            R.id.btnTxtAlignLeft -> {
                view.findViewById<ImageView>(R.id.imgTxtAlignLeft)
                    .setImageResource(R.drawable.ic_text_align_left)
            }

            R.id.btnTxtAlignRight -> {
                view.findViewById<ImageView>(R.id.imgTxtAlignRight)
                    .setImageResource(R.drawable.ic_text_align_right)
            }
            R.id.btnTxtDashCenter -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtDashCenter)
                    .apply {
                        setImageResource(R.drawable.ic_text_dash_center)
                        setBackgroundResource(0)
                    }

            }
            R.id.btnTxtDashUnder -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtDashUnder).apply {
                    setImageResource(R.drawable.ic_text_align_dash_under)
                    setBackgroundResource(0)
                }

            }

            R.id.btnTxtStyleBold -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtStyleBold).apply {
                    setImageResource(R.drawable.ic_text_style_bold)
                    setBackgroundResource(0)
                }

            }
            R.id.btnTxtStyleItalic -> {
                view.findViewById<ImageView>(R.id.imgbtnTxtStyleItalic).apply {
                    setImageResource(R.drawable.ic_text_style_italic)
                    setBackgroundResource(0)
                }

            }

        }
    }

    /**
     * The sticker is read from the controller again on every change, so a drag edits whichever
     * sticker is selected at that moment.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        itemTextCurrent = controlText?.getItemStickerCurrent()
        // Only user drags write data. Changes made from code, such as those in fillData, fall
        // through to the label refresh below.
        if (fromUser && seekBar != null && itemTextCurrent != null) {
            when {
                seekBar == seekBarCharacterTextSticker -> {
                    // Maps the bar position back into the letter spacing range, passing false as
                    // the fourth argument.
                    itemTextCurrent?.itemStickerData?.textLetterSpacing =
                        AppUtil.percentageToValueInRange(
                            progress,
                            ItemSticker.MIN_SPACING_CHARACTER,
                            ItemSticker.MAX_SPACING_CHARACTER,
                            false
                        )
                }
                seekBar == seekBarLineTextSticker -> {
                    itemTextCurrent?.itemStickerData?.textLineSpacing =
                        AppUtil.percentageToValueInRange(
                            progress,
                            ItemSticker.MIN_SPACING_LINE,
                            ItemSticker.MAX_SPACING_LINE,
                            false
                        )
                }


            }


        }


        // The labels are recomputed from the stored data after any write, so they show the value
        // as stored rather than the raw progress.
        if (itemTextCurrent == null) return
        txtProgressSeekbarCharacter?.text = AppUtil.valueToPercentageInRange(
            itemTextCurrent!!.itemStickerData.textLetterSpacing,
            ItemSticker.MIN_SPACING_CHARACTER,
            ItemSticker.MAX_SPACING_CHARACTER
        ).toString()

        txtProgressSeekbarLine?.text = AppUtil.valueToPercentageInRange(
            itemTextCurrent!!.itemStickerData.textLineSpacing,
            ItemSticker.MIN_SPACING_LINE,
            ItemSticker.MAX_SPACING_LINE
        ).toString()
    }

    /**
     * Nothing happens at drag start or end, because onProgressChanged writes the data continuously
     * while the bar moves.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }


}
