/*
 * Runs the template-editing panel of the editor screen. It finds the template views in the
 * activity and shows them only for TEMPLATE projects. It also wires up a photo list, a text list,
 * two stacked frame seek bars, a popup with crop and change-photo buttons, and a crop view.
 * Selecting a list item pauses the preview and scrolls the timeline to that item's start frame.
 * Crop and photo-pick results change the selected photo item, and then update() refreshes its
 * bitmap and replays the preview. The seek bars follow playback through the shared static
 * callbacks, and the isFromUser flag (set from the start to the end of a drag) stops playback
 * frames from moving the thumb under the user's finger.
 */
package g3.version2.template

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView

import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.ui.listener.ICropListenner
import g3.module.cropmagic.ui.view.CropMagicView
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.TypeTemplateModel
import g3.module.pickimage.utils.ImageUtil
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mylibsutil.util.SCREEN

/**
 * The instance must be built after the activity's content view is set, because init looks views up
 * and the !! on both tabs throws if either is missing. It must also be built before the activity
 * is started, because init calls registerForActivityResult.
 */
class ManagerUiMainTemplate(private val mainEditorActivity: MainEditorActivity) : SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * True only from onStartTrackingTouch to onStopTrackingTouch. While it is set,
     * onIndexFrameChange ignores playback frames and onProgressChanged sends the bar value to the
     * timeline.
     */
    var isFromUser: Boolean = false
    /**
     * Records whether the preview was playing when a drag began, so that only a drag that
     * interrupted playback resumes it.
     */
    var isPlayContinue: Boolean = false
    private var photoTemplateAdapter: PhotoTemplateAdapter? = null
    private var textTemplateAdapter: TextTemplateAdapter? = null
    private val TAG = "ManagerUiMainTemplate"
    private var cropMagicView: CropMagicView? = null
    /**
     * A full-size overlay that holds the function card. A tap on the overlay outside the card
     * hides it.
     */
    var viewPopupFunctionTemplate: FrameLayout? = null
    private var layoutTemplate: FrameLayout? = null
    private var layoutTemplateBottom: LinearLayout? = null
    private var layoutFunctionTemplate: CardView? = null
    private var btnCropPhotoTemplate: LinearLayout? = null
    private var btnChangePhotoTemplate: LinearLayout? = null
    private var tabVideoMainEditorTemplate: LinearLayout? = null
    private var tabTextMainEditorTemplate: LinearLayout? = null
    private var seekBarIndexFrameBackground: SeekBar? = null
    private var seekBarIndexFrameFront: SeekBar? = null
    private var recyclerViewListImageTemplate: RecyclerView? = null
    var recyclerViewListTextTemplate: RecyclerView? = null

    var btnPlay: LinearLayout? = null
    var txtDurationPlayCurrent: TextView? = null
    var txtTotalDurationPlay: TextView? = null

    var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * These are static, so the last instance to assign them wins. They are only reassigned for
     * TEMPLATE projects; other projects keep whatever is currently assigned, which is a no-op
     * at start and once the assigning activity is destroyed.
     */
    companion object {
        var onTotalFrameChange: (Int) -> Unit = {}
        var onIndexFrameChange: (Int) -> Unit = {}
    }

    init {
        cropMagicView = mainEditorActivity.findViewById(videotogif.gifconverter.R.id.cropMagicView)

        viewPopupFunctionTemplate = mainEditorActivity.findViewById(R.id.viewPopupFunctionTemplate)
        // Starts hidden and is made visible only by showLayoutFunctionTemplate.
        viewPopupFunctionTemplate?.visibility = View.GONE
        viewPopupFunctionTemplate?.setOnClickListener {
            hideLayoutFunctionTemplate()
        }
        layoutTemplate = mainEditorActivity.findViewById(R.id.layoutTemplate)
        // Consume clicks so they don't reach the views underneath
        layoutTemplate?.setOnClickListener {  }

        layoutTemplateBottom = layoutTemplate?.findViewById(R.id.layoutTemplateBottom)
        // The bottom area is hidden when there is no video data or its text holds no sticker
        // items. This check runs only once, at construction.
        if (mainEditorActivity.videoData == null || mainEditorActivity.videoData!!.text.listItemStickerData.size == 0) {
            layoutTemplateBottom?.visibility = View.GONE
        }

        layoutFunctionTemplate = viewPopupFunctionTemplate?.findViewById(R.id.layoutFunctionTemplate)
        // Consume clicks so the popup is not dismissed when tapping inside it
        layoutFunctionTemplate?.setOnClickListener {

        }
        btnCropPhotoTemplate = viewPopupFunctionTemplate?.findViewById(R.id.btnCropPhotoTemplate)
        btnChangePhotoTemplate = viewPopupFunctionTemplate?.findViewById(R.id.btnChangePhotoTemplate)
        btnCropPhotoTemplate?.setOnClickListener(this)
        btnChangePhotoTemplate?.setOnClickListener(this)


        tabVideoMainEditorTemplate = layoutTemplate?.findViewById(R.id.tabVideoMainEditorTemplate)
        tabTextMainEditorTemplate = layoutTemplate?.findViewById(R.id.tabTextMainEditorTemplate)
        tabVideoMainEditorTemplate?.setOnClickListener(this)
        tabTextMainEditorTemplate?.setOnClickListener(this)

        // The photo tab starts as the active one, which matches the text list being hidden a few
        // lines below.
        activeTab(tabVideoMainEditorTemplate!!)
        deActiveTab(tabTextMainEditorTemplate!!)
        seekBarIndexFrameBackground = mainEditorActivity.findViewById(R.id.seekBarIndexFrameBackground)
        seekBarIndexFrameFront = mainEditorActivity.findViewById(R.id.seekBarIndexFrameFront)

        recyclerViewListImageTemplate = layoutTemplate?.findViewById(R.id.recyclerViewListImageTemplate)
        recyclerViewListTextTemplate = layoutTemplate?.findViewById(R.id.recyclerViewListTextTemplate)
        recyclerViewListTextTemplate?.visibility = View.GONE
        // Only template projects get seek bar listeners, adapters and the static callbacks. Every
        // other project type hides the template UI and leaves the bars without a listener.
        if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
            seekBarIndexFrameBackground?.setOnSeekBarChangeListener(this)
            seekBarIndexFrameFront?.setOnSeekBarChangeListener(this)


            btnPlay = mainEditorActivity.findViewById(videotogif.gifconverter.R.id.btnPlay)
            txtDurationPlayCurrent = mainEditorActivity.findViewById(videotogif.gifconverter.R.id.txtDurationPlayCurrent)
            txtTotalDurationPlay = mainEditorActivity.findViewById(videotogif.gifconverter.R.id.txtTotalDurationPlay)
            layoutTemplate?.visibility = View.VISIBLE
            seekBarIndexFrameBackground?.visibility = View.VISIBLE
            seekBarIndexFrameFront?.visibility = View.VISIBLE
            initPhotoTemplateAdapter()
            initTextTemplateAdapter()
            // A change in the total frame count elsewhere becomes the new max of both bars.
            onTotalFrameChange = {
                updateMaxProgress(it)
            }

            // Playback frames move both bars except during a drag, so the thumb doesn't jump away
            // from the finger.
            onIndexFrameChange = {
                if (!isFromUser) {
                    seekBarIndexFrameBackground?.progress = it
                    seekBarIndexFrameFront?.progress = it
                    Log.d(TAG, "ManagerUiMainTemplate indexFrame = $it")
                }
            }
            // These exact lambda instances are kept so that on destroy the identity checks reset
            // only callbacks that still belong to this instance. A newer instance that has
            // assigned its own keeps them.
            val totalFrameCallback = onTotalFrameChange
            val indexFrameCallback = onIndexFrameChange
            mainEditorActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (onTotalFrameChange === totalFrameCallback) onTotalFrameChange = {}
                    if (onIndexFrameChange === indexFrameCallback) onIndexFrameChange = {}
                }
            })
        } else {
            seekBarIndexFrameBackground?.visibility = View.GONE
            seekBarIndexFrameFront?.visibility = View.GONE
            layoutTemplate?.visibility = View.GONE
        }

        // Handles the picker result. Only the first path in the "KEY_GET_IMAGE" list is used. A
        // result that isn't RESULT_OK, or an empty or missing list, changes nothing.
        resultLauncher = mainEditorActivity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                val data: ArrayList<String>? = result?.data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                if (data != null && data.size != 0) {
                    photoTemplateAdapter?.changePhoto(data[0])
                    update()
                }
            }
        }

        // Starting the preview from the activity's play button clears the selection highlight in
        // both lists.
        mainEditorActivity.onEventButtonPlayPreviewClick = {
            photoTemplateAdapter?.notificationItemUnSelected()
            textTemplateAdapter?.notificationItemUnSelected()
        }
    }

    /**
     * A tap on an item selects it and scrolls the timeline to it, and the popup request shows the
     * function card anchored to the tapped view.
     */
    private fun initPhotoTemplateAdapter() {
        photoTemplateAdapter = PhotoTemplateAdapter(mainEditorActivity)
        photoTemplateAdapter?.onItemSelect = { view, itemTemplateModel, position ->
            scrollToItem(view, itemTemplateModel, position)
        }

        photoTemplateAdapter?.onShowPopup = { view, _, _ ->
            showLayoutFunctionTemplate(view)
        }


        recyclerViewListImageTemplate?.adapter = photoTemplateAdapter

    }

    /**
     * Items with an empty pathFile are ignored. The index used is the adapter's positionSelected.
     * A PHOTO item indexes the timeline's photo list, and a STICKER item uses its indexSticker in
     * the sticker controller, where -1 means it has no sticker.
     */
    private fun scrollToItem(view: View, itemTemplateModel: ItemTemplateModel, position: Int) {

        if (itemTemplateModel.pathFile.isNotEmpty()) {
            mainEditorActivity.pausePreview()
            val position = photoTemplateAdapter?.positionSelected
            if (position != null) {
                if (itemTemplateModel.typeTemplateModel == TypeTemplateModel.PHOTO) {
                    val item = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.listItemPhoto?.get(position)
                    if (item != null) {
                        mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(item.itemPhotoData.startIndexFrame)
                        mainEditorActivity.refreshDraw()
                    }
                } else if (itemTemplateModel.typeTemplateModel == TypeTemplateModel.STICKER) {
                    if (itemTemplateModel.indexSticker == -1) {
                        return
                    }

                    val size = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.size
                    // For example, with size 2 only indexes 0 and 1 scroll the timeline, and an
                    // index of 2 returns without doing anything.
                    if (itemTemplateModel.indexSticker < 0 || itemTemplateModel.indexSticker >= size) {
                        return
                    }
                    val sticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker[itemTemplateModel.indexSticker]
                    mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(sticker.itemStickerData.startIndexFrame)
                    mainEditorActivity.refreshDraw()
                }
            }
        }
    }

    /**
     * Selecting a text item marks the same index as selected in the text sticker controller, then
     * scrolls to that sticker's start frame and redraws. The popup request opens the text editor
     * with the sticker's current text.
     */
    private fun initTextTemplateAdapter() {
        textTemplateAdapter = TextTemplateAdapter(mainEditorActivity)
        textTemplateAdapter?.onItemSelect = { _, _, _ ->
            mainEditorActivity.pausePreview()
            val index = textTemplateAdapter?.positionSelected
            if (index != null) {
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.setIndexStickerSelected(index)
                val sticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.listItemSticker?.get(index)
                if (sticker != null) {
                    mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(sticker.itemStickerData.startIndexFrame)
                    mainEditorActivity.refreshDraw()
                }
            }
        }

        textTemplateAdapter?.onShowPopup = { _, itemSticker, _ ->
            mainEditorActivity.managerText?.showEditText(itemSticker.itemStickerData.textString)
        }

        recyclerViewListTextTemplate?.adapter = textTemplateAdapter


    }

    /**
     * The body is launched on Dispatchers.Main, so it is queued on the main thread rather than run
     * inline. A PHOTO item refreshes the bitmap at the selected position, scrolls the timeline to
     * its start frame and replays. Any other type is handled as a sticker: its bitmap is rebuilt
     * from the model and CustomViewMain's frame is set to its start. A sticker index of -1 ends
     * the coroutine with nothing changed.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun update() {
        GlobalScope.launch(Dispatchers.Main) {
            // This needs the photo adapter, which exists only for TEMPLATE projects, so update
            // must not be reached for other project types.
            val itemTemplateModel = photoTemplateAdapter!!.getItemCurrent()
            if (itemTemplateModel.typeTemplateModel == TypeTemplateModel.PHOTO) {
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshBitmap(photoTemplateAdapter!!.positionSelected, true)
                val position = photoTemplateAdapter?.positionSelected
                if (position != null) {
                    val item = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.listItemPhoto?.get(position)
                    if (item != null) {
                        mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(item.itemPhotoData.startIndexFrame)
                        mainEditorActivity.rePlayPreview()
                    }

                }
            } else {
                val indexSticker = itemTemplateModel.indexSticker
                if (indexSticker == -1) {
                    return@launch
                }

                val sticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker[indexSticker]
                sticker.refreshBitmap(itemTemplateModel)
                // The sticker path sets the frame on CustomViewMain directly instead of scrolling
                // the timeline as the photo path does.
                CustomViewMain.setIndexFrame(sticker.itemStickerData.startIndexFrame)
                mainEditorActivity.rePlayPreview()
            }
        }
    }


    /**
     * Asks the picker for a single photo through the "KEY_PICK_IMAGE" extra. The chosen path comes
     * back in the resultLauncher callback registered in init.
     */
    private fun pickImages() {
        val intent = Intent(mainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_A_PHOTO")


        resultLauncher!!.launch(intent)
    }


    /**
     * Both bars get the same max so that the two stacked bars stay aligned. SeekBar keeps progress
     * within 0 to max.
     */
    private fun updateMaxProgress(totalFrame: Int) {
        seekBarIndexFrameBackground?.max = totalFrame
        seekBarIndexFrameFront?.max = totalFrame
    }


    /**
     * The two bars sit on top of each other, so whichever one changes is copied to the other. The
     * branch depends on the isFromUser flag rather than the fromUser argument. Because of that,
     * the bar set in code during a drag also takes the drag branch, and the frame goes to the
     * timeline through updateAndDraw. Outside a drag, both bars simply take the new value.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (isFromUser) {
            if (seekBar == seekBarIndexFrameBackground) {
                seekBarIndexFrameFront?.progress = progress
            } else {
                seekBarIndexFrameBackground?.progress = progress
            }

            mainEditorActivity.customTimelineVideo?.updateAndDraw(0, false, progress)
        } else {
            seekBarIndexFrameBackground?.progress = progress
            seekBarIndexFrameFront?.progress = progress
        }

    }

    /**
     * isPlayPreview is read before pausePreview so that it records the state from before the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        isPlayContinue = mainEditorActivity.isPlayPreview
        isFromUser = true
        mainEditorActivity.pausePreview()
    }

    /**
     * Playback resumes only if it was running when the drag started. The flag is cleared
     * afterwards, so playback frames move the bars again.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (isFromUser && isPlayContinue) {
            mainEditorActivity.rePlayPreview()
        }
        isFromUser = false
    }


    /**
     * GONE is set only when the 100 ms fade finishes. Setting it right away would cut the fade
     * short.
     */
    private fun hideLayoutFunctionTemplate() {
        val fadeOut: Animation = AlphaAnimation(1F, 0F)
        fadeOut.duration = 100
        viewPopupFunctionTemplate?.animation = fadeOut
        viewPopupFunctionTemplate?.startAnimation(fadeOut)
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {}
            override fun onAnimationRepeat(arg0: Animation) {}
            override fun onAnimationEnd(arg0: Animation) {
                viewPopupFunctionTemplate?.visibility = View.GONE
            }
        })
    }

    /**
     * Places the card just above the tapped view's visible rect, with its left edge on the view's
     * left edge, and shifts it left if it would pass the screen's right edge. The position is
     * computed in a global-layout listener so the card's width and height are known. The listener
     * removes itself, so it runs once for each show. For example, with a left of 900, a card width
     * of 300 and a screen width of 1080, x becomes 780. With a top of 500 and a card height of
     * 120, y becomes 380.
     */
    private fun showLayoutFunctionTemplate(view: View) {
        val rect: Rect = AppUtil.getLocalVisibleRect(view)
        viewPopupFunctionTemplate?.visibility = View.VISIBLE

        val fadeOut: Animation = AlphaAnimation(0F, 1F)
        fadeOut.duration = 100
        viewPopupFunctionTemplate?.animation = fadeOut
        viewPopupFunctionTemplate?.startAnimation(fadeOut)

        layoutFunctionTemplate!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutFunctionTemplate!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                var x = rect.left.toFloat()
                val y = rect.top.toFloat() - layoutFunctionTemplate!!.height
                if (x + layoutFunctionTemplate!!.width > SCREEN.width) {
                    x = SCREEN.width.toFloat() - layoutFunctionTemplate!!.width
                }


                layoutFunctionTemplate?.translationX = x
                layoutFunctionTemplate?.translationY = y
            }
        })
    }

    /**
     * If the file can't be decoded, nothing is shown. Otherwise the bitmap is rotated by ImageUtil
     * before it goes into the crop view. The selected item's ratio and saved rect are applied only
     * after the view reports that loading is hidden. Applying a crop stores the rect on the
     * selected item, hides the view and calls update to rebuild the bitmap. Closing hides the view
     * and keeps the old rect.
     */
    private fun showCrop(path: String) {
        val bm = BitmapFactory.decodeFile(path)
        if (bm != null) {
            val bitmap = ImageUtil().autoRotateBitmapNoHandle(bm, path)
            cropMagicView?.visibility = View.VISIBLE

            cropMagicView?.setOnLoadingHide {
                val item = CropItem()
                item.point = photoTemplateAdapter!!.getRatioItemCurrent()
                cropMagicView?.changeRatioCrop(item)
                cropMagicView?.setRect(photoTemplateAdapter!!.getItemCurrent().rect)
            }

            cropMagicView?.setPathImage(bitmap, mainEditorActivity, false)

            cropMagicView?.setCropListener(object : ICropListenner {
                override fun onApplyCrop(bitmap: Bitmap, rect: Rect) {
                    photoTemplateAdapter?.updateRectForItemSelected(rect)
                    cropMagicView?.visibility = View.GONE
                    update()
                }

                override fun onClose(rect: Rect) {
                    cropMagicView?.visibility = View.GONE
                }

            })
        }

    }

    /**
     * Views are matched by identity. The two tabs switch which list is visible and which tab is
     * highlighted. Both popup buttons hide the popup and pause the preview. Crop opens the
     * selected item's file, and change-photo opens the picker.
     */
    override fun onClick(view: View) {
        if (view === tabVideoMainEditorTemplate) {
            activeTab(tabVideoMainEditorTemplate!!)
            deActiveTab(tabTextMainEditorTemplate!!)
            recyclerViewListImageTemplate?.visibility = View.VISIBLE
            recyclerViewListTextTemplate?.visibility = View.GONE
        } else if (view === tabTextMainEditorTemplate) {
            activeTab(tabTextMainEditorTemplate!!)
            deActiveTab(tabVideoMainEditorTemplate!!)
            recyclerViewListImageTemplate?.visibility = View.GONE
            recyclerViewListTextTemplate?.visibility = View.VISIBLE

        } else if (view === btnCropPhotoTemplate) {
            mainEditorActivity.pausePreview()
            hideLayoutFunctionTemplate()
            showCrop(photoTemplateAdapter!!.getItemCurrent().pathFile)
        } else if (view === btnChangePhotoTemplate) {
            hideLayoutFunctionTemplate()
            mainEditorActivity.pausePreview()
            pickImages()

        }
    }

    /**
     * The tab's first child must be an ImageView and its second a TextView, or the casts throw.
     * Inactive tabs tint the icon (SRC_ATOP) and the text white.
     */
    private fun deActiveTab(tab: LinearLayout) {
        val color = Color.parseColor("#FFFFFF")
        val image = tab.getChildAt(0) as ImageView
        image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        val text = tab.getChildAt(1) as TextView
        text.setTextColor(color)
    }

    /**
     * Active tabs use the same child layout as deActiveTab and tint both the icon and the text
     * pink.
     */
    private fun activeTab(tab: LinearLayout) {
        val color = Color.parseColor("#F6B9F5")
        val image = tab.getChildAt(0) as ImageView
        image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        val text = tab.getChildAt(1) as TextView
        text.setTextColor(color)
    }

    /**
     * If the crop view is visible, this closes it and returns false, so the back press ends there.
     * It returns true when there is nothing of its own to close.
     */
    fun isBackContinue(): Boolean {
        if (cropMagicView?.visibility == View.VISIBLE) {
            cropMagicView?.visibility = View.GONE
            return false
        }
        return true
    }
}
