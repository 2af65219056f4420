/*
 * ManagerEditor runs the per-clip editing menu of the editor screen and routes each of its buttons
 * to a popup or to an operation on the current timeline photo. The constructor builds every detail
 * popup inside one shared parent layout, sets the shared companion callbacks, and registers the
 * launcher whose result replaces the current photo's bitmap. After init() has wired btnEditor,
 * show() pauses the preview, shows the child button bar (inflated lazily on the first call) and
 * switches the touch overlay on; hide() undoes this and rebuilds the line-color previews.
 * isBackContinue() lets the first open popup or bar consume a back press before the editor itself
 * closes. The companion flag and callbacks are static, so every instance and outside caller shares
 * them.
 */
package g3.version2.editor

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide

import g3.version2.BaseManagerUI
import g3.version2.CustomTimelineVideo
import g3.version2.editor.background.PopupBackgroundBlur
import g3.version2.editor.background.PopupBackgroundColor
import g3.version2.editor.background.PopupBackgroundImage
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.version2.photos.transition.EditorTransition
import g3.version2.popup.PopupConfirmDelete
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

/**
 * Extends BaseManagerUI, which supplies the activity, the bottom layer layout and the transform
 * and background child bars used below; it receives its own button taps through OnCustomClick.
 */
class ManagerEditor(mainEditorActivity: MainEditorActivity) : BaseManagerUI(mainEditorActivity), OnCustomClickListener {
    var btnClose: LinearLayout? = null
    var btnEditor: LinearLayout? = null
    var layoutButtonChildEditor: LinearLayout? = null
    var layoutListButtonChildEditor: LinearLayout? = null
    var horizontalScrollView: HorizontalScrollView? = null
    var editorDuration: EditorDuration? = null
    var editorTransition: EditorTransition? = null
    var popupEditorEdit: PopupEditorEdit? = null
    var popupEditorCropInsideCenter: PopupEditorCropInsideCenter? = null
    var popupEditorDelete: PopupConfirmDelete? = null
    var popupEditorDraw: PopupEditorDraw? = null
    var popupEditorChromaKey: PopupEditorChromaKey? = null
    var popupMaskView: PopupMaskView? = null
    var popupBackgroundColor: PopupBackgroundColor? = null
    var popupBackgroundImage: PopupBackgroundImage? = null
    var popupBackgroundBlur: PopupBackgroundBlur? = null
    /**
     * Registered in the constructor, so it is non-null whenever pickImages or pickImagesReplace
     * run.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Id of the photo whose button state was last filled; stateButtonCenterCropAndCenterInside
     * skips work while the current photo still has this id.
     */
    var idLayoutItemPhotoCheck: String = ""

    init {
        // Resets the shared companion flag, because the button bar is not shown until show() has
        // run.
        isShow = false
        // Every popup is built here with the same parent layout, so isBackContinue can dereference
        // them with !! later.
        editorDuration = EditorDuration(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.title_editor_duration, R.layout.layout_editor_duration
        )
        editorTransition = EditorTransition(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.title_editor_transition, R.layout.layout_editor_transition
        )
        popupEditorEdit = PopupEditorEdit(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.title_editor_edit, R.layout.layout_editor_edit
        )
        popupEditorCropInsideCenter = PopupEditorCropInsideCenter(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.title_editor_crop, R.layout.layout_editor_crop_inside_center
        )
        popupEditorDelete = PopupConfirmDelete(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.delete, R.layout.layout_confirm_delete
        )
        popupEditorDraw = PopupEditorDraw(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.draw, R.layout.layout_editor_draw
        )
        popupEditorChromaKey =
            PopupEditorChromaKey(
                mainEditorActivity,
                mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
                R.string.title_editor_chroma_key,
                R.layout.layout_editor_chroma_key
            )
                .apply {
                    // The chroma key popup reports intensity and shadow changes through a listener
                    // bound to the activity.
                    mOnIntensityAndShadow = ChromaKeyListener(mainEditorActivity)
                }
        popupMaskView = PopupMaskView(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.title_editor_mask, R.layout.layout_editor_mask_view
        ).apply {
            // The mask popup reports its value changes through a listener bound to the activity.
            mOnChangeValueOfMaskView = MaskViewListener(mainEditorActivity)
        }
        popupBackgroundColor = PopupBackgroundColor(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.color, R.layout.layout_background_color
        )
        popupBackgroundImage = PopupBackgroundImage(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.txt_background_background, R.layout.layout_background_image
        )
        popupBackgroundBlur = PopupBackgroundBlur(
            mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.blur_background, R.layout.layout_background_blur
        )

        // Companion callbacks are overwritten, so the most recently constructed instance handles
        // timeline photo clicks: scroll the timeline to the photo, then open the editor.
        onItemPhotoClickListener = { itemPhoto, isStart, isEnd ->
            CustomTimelineVideo.onAutoScrollToItemPhoto(itemPhoto, isStart, isEnd)
            show()
        }

        // Forwards to showEditorTransition, passing false for isStart and ignoring the isStart it
        // receives.
        onShowEditorTransition = { itemPhoto, isStart, isEnd ->
            showEditorTransition(itemPhoto, false, isEnd)
        }
        // Passes isAuto = true so the last checked photo id is kept, and repeated changes on the
        // same photo return early.
        onItemPhotoChange = {
            fillData(true)
        }

        // Replaces the bitmap of the current photo with the first picked image
        this.resultLauncher =
            mainEditorActivity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Only the first path in the returned list is used; an empty list or a missing
                    // extra leaves the photo unchanged.
                    result.data?.extras?.getStringArrayList("KEY_GET_IMAGE")?.let {
                        if (it.size != 0) {
                            // GlobalScope.launch without a dispatcher runs on Dispatchers.Default,
                            // so decoding the file stays off the main thread.
                            GlobalScope.launch {
                                val path = it[0]
                                // decodeFile returns null for an unreadable or non-image file, and
                                // then nothing is replaced or redrawn.
                                var bitmap = BitmapFactory.decodeFile(path)
                                if (bitmap != null) {
                                    // Rotation is applied before scaling, so the scaling helper
                                    // sees the bitmap in its final orientation.
                                    bitmap = ExtraUtils.autoRotateBitmapNoHandle(bitmap, path)
                                    bitmap = ControllerPhotos.scaleBitmapItemPhoto(bitmap)
                                    // The current photo is looked up when the result arrives, so
                                    // the bitmap goes to whichever photo is current at that
                                    // moment.
                                    mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.itemPhotoCurrent?.changeBitmapOrigin(
                                        bitmap, path, false, null
                                    )
                                    mainEditorActivity.refreshDraw()
                                }
                            }
                        }
                    }
                }
            }
        this.idLayoutItemPhotoCheck = ""
    }

    /**
     * Opens the image picker in single-photo mode; the result is handled by the launcher callback
     * in the constructor.
     */
    private fun pickImages() {
        val intent = Intent(this.mainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_A_PHOTO")
        resultLauncher!!.launch(intent)
    }

    /**
     * Same request as pickImages with a minimum pick count of 1 added; the callback uses the first
     * returned path to replace the current photo.
     */
    private fun pickImagesReplace() {
        val intent = Intent(this.mainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_A_PHOTO")
        intent.putExtra("KEY_MIN_IMAGE_PICK", 1)
        resultLauncher!!.launch(intent)
    }

    /**
     * Scrolls the timeline to the transition of itemPhoto, redraws so the selection is visible,
     * then opens the transition editor.
     */
    fun showEditorTransition(itemPhoto: ItemPhoto, isStart: Boolean, isEnd: Boolean) {
        mainEditorActivity.customTimelineVideo?.scrollToItemSelectTransition(itemPhoto, false, isEnd)
        mainEditorActivity.refreshDraw()
        Log.d("LOC_VP_INTENT", "editorTransition=$editorTransition")
        editorTransition?.show()
    }

    /**
     * Must be called after the activity layout exists: it finds btnEditor and routes its scaled
     * touch to OnCustomClick.
     */
    fun init() {
        btnEditor = mainEditorActivity.findViewById(R.id.btnEditor)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditor!!, this)
    }

    /**
     * The transform menu of the clip editor: in, out and combo motions of the current clip.
     */
    fun showEditorTransform() {
        MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_TRANSFORM")
        // Each of the three lambdas opens one of the transform editors that BaseManagerUI
        // provides.
        showManagerTransform(mainEditorActivity, {
            editorTransformIn?.show()
        }, {
            editorTransformOut?.show()
        }, {
            editorTransformCombo?.show()
        })
    }

    /**
     * Opens the clip editor for the current photo, replacing whatever the bottom layer was
     * showing.
     */
    fun show() {
        mainEditorActivity.pausePreview()
        AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottomLayer1)
        // On the first call this only starts the background inflation; the bar appears once the
        // posted addView runs.
        showLayoutButtonChildEditor()
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.showBorderItemPhotoCurrent()
        // Type 3 is the mode the overlay keeps while the editor is open; hide() returns it to 0.
        mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch).setTypeTouch(3)
        mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.VISIBLE
        // Replaced on each show so that a change of current photo refreshes the lock button state
        // through this instance.
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.onItemPhotoCurrentChange = { itemPhoto ->
            updateStateButtonLock(itemPhoto)
        }
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread end up touching views on the main thread.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayoutButtonChildEditor()
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.hideBorderItemPhotoCurrent()
            mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch).setTypeTouch(0)
            mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.GONE

            // Text, sticker and frame rows each get a freshly built collection bitmap before the
            // line color manager is shown again, so edits made in the editor appear in the
            // timeline rows.
            val bitmapText =
                mainEditorActivity.managerText?.managerCustomViewItemInTimeLine?.makeBitmapCollection()
            mainEditorActivity.managerLineColor?.lineColorText?.setImageBitmap(bitmapText)
            val bitmapSticker =
                mainEditorActivity.managerSticker?.managerCustomViewItemInTimeLine?.makeBitmapCollection()
            mainEditorActivity.managerLineColor?.lineColorSticker?.setImageBitmap(bitmapSticker)
            val bitmapFrame =
                mainEditorActivity.managerFrames?.managerCustomViewItemInTimeLine?.makeBitmapCollection()
            mainEditorActivity.managerLineColor?.lineColorFrame?.setImageBitmap(bitmapFrame)
            mainEditorActivity.managerLineColor?.show()

            // Music bitrate is checked again once the clip editor closes.
            mainEditorActivity.managerMusic?.checkBitrateMusic()

            // The static hide listener of ManagerPhotos is invoked last, after the editor views
            // are already hidden.
            ManagerPhotos.onHideEditorListener.invoke()
        }
    }

    /**
     * btnEditor and btnClose are fields, so they are compared by reference; the child bar buttons
     * are matched by view id.
     */
    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        if (view == btnEditor) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR")
            show()
        } else if (view == btnClose) {
            hide()
        } else {
            when (view?.id) {
                R.id.btnEditorBackground -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_BACKGROUND")
                    // The three lambdas serve the color, image and blur options, each logging its
                    // own event before showing its popup.
                    showManagerBackground(mainEditorActivity, {
                        MyFirebase.sendEvent(
                            mainEditorActivity,
                            "CLICK_BUTTON_EDITOR_BACKGROUND_COLOR"
                        )
                        popupBackgroundColor?.show()
                    }, {
                        MyFirebase.sendEvent(
                            mainEditorActivity,
                            "CLICK_BUTTON_EDITOR_BACKGROUND_IMAGE"
                        )
                        popupBackgroundImage?.show()
                    }, {
                        MyFirebase.sendEvent(
                            mainEditorActivity,
                            "CLICK_BUTTON_EDITOR_BACKGROUND_BLUR"
                        )
                        popupBackgroundBlur?.show()
                    })
                }

                R.id.btnEditorTransform -> showEditorTransform()

                R.id.btnEditorDuration -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_DURATION")
                    editorDuration?.show()
                }

                R.id.btnEditorSky -> {}

                R.id.btnEditorEdit -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_IMAGE")
                    popupEditorEdit?.show()
                }

                // Preview playback is paused before the crop and align popup opens.
                R.id.btnEditorAlign -> {
                    mainEditorActivity.pausePreview()
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_ALIGN")
                    popupEditorCropInsideCenter?.show()
                }

                R.id.btnEditorDraw -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_DRAW")
                    popupEditorDraw?.show()
                }

                R.id.btnEditorDelete -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_DELETE")
                    // The confirm popup is shared, so its message and onApply are set again on
                    // every tap; the deletion targets whichever photo is current when Apply is
                    // pressed.
                    popupEditorDelete?.idMessage = R.string.do_you_want_delete_this_clip
                    popupEditorDelete?.onApply = {
                        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.deletedItemPhotoCurrent { }
                    }
                    popupEditorDelete?.show()
                }

                R.id.btnEditorDuplicate -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_DUPLICATE")
                    // Duplication runs immediately with no confirmation step.
                    mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.duplicateItemPhotoCurrent()
                }

                R.id.btnEditorReplace -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_REPLACE")
                    pickImagesReplace()
                }

                R.id.btnEditorMask -> {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_MASK")
                    popupMaskView?.show()
                    // The mask popup and the activity's mask overlay are shown together.
                    mainEditorActivity.showMaskView()
                }

                R.id.btnEditorChromakey -> {

                    // If the timeline or controller is missing, the tap does nothing.
                    mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->

                        MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EDITOR_CHROMA_KEY")
                        // Loads the current photo's threshold and smoothing into the popup before
                        // showing it; the !! throws when there is no current photo or a value is
                        // null.
                        popupEditorChromaKey?.setData(
                            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_threshold!!,
                            controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_smooth!!
                        )
                        popupEditorChromaKey?.show()
                        mainEditorActivity.showViewChromaKey()
                    }
                }

                R.id.btnEditorLocked -> {
                    mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.let {
                        // Flips the lock flag on the current photo's data in place.
                        it.isLocked = !it.isLocked
                    }
                    val itemPhoto =
                        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent!!
                    updateStateButtonLock(itemPhoto)
                }
            }
        }
    }

    private fun updateStateButtonLock(itemPhoto: ItemPhoto) {
    }

    /**
     * Sets the lock button's icon and title from itemPhotoData.isLocked; the title view id comes
     * from the pick-image module's R class.
     */
    private fun updateStateButtonLockContent(itemPhoto: ItemPhoto) {
        val isLock = itemPhoto.itemPhotoData.isLocked
        val layoutLock = layoutButtonChildEditor?.findViewById<LinearLayout>(R.id.btnEditorLocked)
        val imgIconLock = layoutLock?.findViewById<ImageView>(R.id.icon)
        val tvTitleLock = layoutLock?.findViewById<TextView>(g3.module.pickimage.R.id.txtTitle)
        if (isLock) {
            imgIconLock?.setImageResource(R.drawable.ic_locked)
            tvTitleLock?.text = "Locked"
        } else {
            imgIconLock?.setImageResource(R.drawable.ic_unlocked)
            tvTitleLock?.text = "Un Lock"
        }
    }

    /**
     * The first call only starts inflation, and isShow is set later by the posted block; later
     * calls refill the state, make the bar visible and scroll it back to the start.
     */
    private fun showLayoutButtonChildEditor() {
        if (layoutButtonChildEditor == null) {
            initLayoutButtonChildEditor()
        } else {
            fillData()
            layoutButtonChildEditor?.visibility = View.VISIBLE
            horizontalScrollView?.scrollX = 0
            isShow = true
        }
    }

    /**
     * Hides the bar without removing it, so the next show reuses the inflated views.
     */
    private fun hideLayoutButtonChildEditor() {
        layoutButtonChildEditor?.visibility = View.GONE
        isShow = false
    }

    /**
     * isAuto false clears the last checked id, so the state refresh runs even for the same photo;
     * onItemPhotoChange passes true to keep it.
     */
    private fun fillData(isAuto: Boolean = false) {
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.let { itemPhoto ->
            if (!isAuto) idLayoutItemPhotoCheck = ""

            stateButtonCenterCropAndCenterInside(itemPhoto)
        }
    }

    private fun stateButtonCenterCropAndCenterInside(itemPhoto: ItemPhoto) {
        // Returns early while the same photo stays current, so the state is set once per photo
        // until the id is cleared.
        if (idLayoutItemPhotoCheck == itemPhoto.itemPhotoData.idItemPhoto) return
        idLayoutItemPhotoCheck = itemPhoto.itemPhotoData.idItemPhoto
    }

    /**
     * Shows the loading indicator and builds the button bar in a background coroutine; adding it
     * to the parent, and loading icons and sizing buttons, are both sent to the main thread.
     */
    private fun initLayoutButtonChildEditor() {
        mainEditorActivity.showLoading(true)
        GlobalScope.launch {
            layoutButtonChildEditor = View.inflate(
                mainEditorActivity, R.layout.layout_button_child_editor, null
            ) as LinearLayout
            layoutListButtonChildEditor =
                layoutButtonChildEditor?.findViewById(R.id.layoutListButtonChildEditor)
            // An empty listener makes the bar clickable, so taps on its background are consumed
            // instead of reaching views beneath it.
            layoutButtonChildEditor?.setOnClickListener { }
            findViewById()
            layoutParentMainFunctionBottomLayer1?.post(Runnable {
                // -1 is MATCH_PARENT for both width and height, so the bar fills the bottom layer.
                layoutButtonChildEditor?.layoutParams = FrameLayout.LayoutParams(-1, -1)
                layoutParentMainFunctionBottomLayer1?.addView(layoutButtonChildEditor)
                isShow = true
            })
            fillData()
            mainEditorActivity.runOnUiThread {
                loadIcon()
                fitWidthButton()
            }
            // Called after the main thread work has been queued, not after it has finished.
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Icons are assigned to children by index, so this list must follow the child order in
     * layout_button_child_editor, and a child past the last entry throws
     * IndexOutOfBoundsException.
     */
    private fun loadIcon() {
        val listIcon = ArrayList<Int>()
        listIcon.add(R.drawable.ic_transform)
        listIcon.add(R.drawable.ic_duration)
        listIcon.add(R.drawable.ic_bg_main_function)
        listIcon.add(R.drawable.ic_draw)
        listIcon.add(R.drawable.ic_image_size)
        listIcon.add(R.drawable.ic_align)
        listIcon.add(R.drawable.ic_bg)
        listIcon.add(R.drawable.editor_ic_mask)
        listIcon.add(R.drawable.editor_ic_chromakey)
        listIcon.add(R.drawable.ic_change_main_function)
        listIcon.add(R.drawable.ic_duplicate_main_function)
        listIcon.add(R.drawable.ic_sky)
        listIcon.add(R.drawable.ic_unlocked)
        listIcon.add(R.drawable.ic_delete_main_function)

        val childCount = layoutListButtonChildEditor!!.childCount
        for (i in 0 until childCount) {
            val imgNext =
                layoutListButtonChildEditor!!.getChildAt(i).findViewById<ImageView>(R.id.icon)
            Glide.with(mainEditorActivity).asDrawable().load(listIcon[i]).into(imgNext)
            // The lock button stays hidden
            if (layoutListButtonChildEditor!!.getChildAt(i).id == R.id.btnEditorLocked) {
                layoutListButtonChildEditor!!.getChildAt(i).visibility = View.GONE
            }
        }
    }

    /**
     * Once the first child has been measured, every button gets the width of the widest one; for
     * example widths 80, 120 and 96 all become 120.
     */
    private fun fitWidthButton() {
        AppUtil.getWidthHeightView(
            layoutListButtonChildEditor!!.getChildAt(0)
        ) { i1: Int, i2: Int ->
            val childCount = layoutListButtonChildEditor!!.childCount
            var iMax = 0
            for (i in 0 until childCount) {
                iMax = layoutListButtonChildEditor!!
                    .getChildAt(i).width.coerceAtLeast(iMax)
            }
            for (i in 0 until childCount) {
                layoutListButtonChildEditor!!.getChildAt(i).layoutParams.width = iMax
                layoutListButtonChildEditor!!.getChildAt(i).requestLayout()
            }
        }
    }

    /**
     * Only direct children of the scroll view's first LinearLayout get the touch handler, so a new
     * button must sit there to reach OnCustomClick.
     */
    private fun findViewById() {
        btnClose = layoutButtonChildEditor?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)

        horizontalScrollView =
            layoutButtonChildEditor?.findViewById(R.id.horizontalScrollView)
        if (horizontalScrollView != null && horizontalScrollView!!.childCount != 0) {
            val layoutEditor = horizontalScrollView!!.getChildAt(0) as LinearLayout
            for (i in 0 until layoutEditor.childCount) {
                val btnSetOnClick = layoutEditor.getChildAt(i)
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnSetOnClick, this)
            }
        }
    }


    /**
     * Returns false when this back press was consumed by closing something, and true only when
     * nothing in the editor was open. The checks run from the innermost UI outward, so the first
     * popup that reports handling the press stops the walk.
     */
    fun isBackContinue(): Boolean {
        if (!editorTransition!!.isBackContinue()) {
            return false
        }
        if (!popupBackgroundColor!!.isBackContinue()) return false
        if (!popupBackgroundBlur!!.isBackContinue()) return false
        if (!popupBackgroundImage!!.isBackContinue()) return false

        if (!editorTransformIn!!.isBackContinue()) return false
        if (!editorTransformOut!!.isBackContinue()) return false
        if (!editorTransformCombo!!.isBackContinue()) return false
        // The transform and background child bars are closed directly here, before the remaining
        // popups are checked.
        if (layoutButtonChildEditorTransform?.visibility == View.VISIBLE) {
            hideLayoutButtonChildEditorTransform()
            return false
        }
        if (layoutButtonChildBackground?.visibility == View.VISIBLE) {
            hideManagerBackground()
            return false
        }

        if (!editorDuration!!.isBackContinue()) return false
        if (!popupEditorEdit!!.isBackContinue()) return false
        if (!popupEditorCropInsideCenter!!.isBackContinue()) return false
        if (!popupEditorDelete!!.isBackContinue()) return false
        if (!popupEditorChromaKey!!.isBackContinue()) return false
        if (!popupMaskView!!.isBackContinue()) return false
        // Last step: if the button bar is showing, back closes the editor itself.
        if (isShow) {
            hide()
            return false
        }
        return true
    }

    /**
     * Static state shared by every instance and by other classes that read or invoke it.
     */
    companion object {
        /**
         * True while the child button bar is shown; set by the show and hide paths and read by
         * isBackContinue.
         */
        var isShow = false
        /**
         * The callbacks start as no-ops and the constructor replaces them, so calling them before
         * any instance exists does nothing.
         */
        var onItemPhotoClickListener: (ItemPhoto, Boolean, Boolean) -> Unit = { _, _, _ -> }
        var onShowEditorTransition: (ItemPhoto, Boolean, Boolean) -> Unit = { _, _, _ -> }
        var onItemPhotoChange: () -> Unit = { }
    }

}
