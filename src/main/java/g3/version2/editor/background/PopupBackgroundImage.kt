/*
 * Lets the user set a photo item's background image, either from a library of downloadable images
 * grouped into folders or from a picture on the device, and passes the result to the photo
 * controller for drawing. Showing the popup fetches the library model, flattens its folders into
 * one list, then builds a horizontal title list and a horizontal image list sized from the
 * measured view width. Tapping an image downloads it with Glide and applies it. The pick button
 * checks storage permission, opens the picker activity and decodes the returned file. Dragging the
 * image list moves the title selection, and tapping a title scrolls the image list;
 * isRecyclerViewOverlayScroll decides which way the two lists follow each other.
 */
package g3.version2.editor.background

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.editor.background.adapter.EditorBackgroundAdapter
import g3.version2.editor.background.adapter.TitleLibraryBackgroundAdapter
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.itemData.ItemBackgroundData
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.BackgroundModel
import g3.videoeditor.myenum.TypeBackground
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T

class PopupBackgroundImage(internal val mainEditorActivity: MainEditorActivity?, private val layoutParent: FrameLayout?, private val idTitle: Int, private val idLayout: Int) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout),
    OnCustomClickListener {
    val tag = "PopupBackgroundImage"
    /**
     * Holds the scaled bitmap last applied. onApplyForAll uses it to choose between spreading this
     * image and falling back to black.
     */
    var bitmapBackgroundImage: Bitmap? = null
    var linkBackgroundImage = ""
    var isResult = false
    /**
     * Stays 1 by 1 until initEditorBackgroundAdapter measures the list and works out the real cell
     * size.
     */
    var widthHeightItemOverlay = WidthHeight(1, 1)
    private var isOnLayoutChangeOfRecyclerViewOverlay = false
    /**
     * True only after the user drags the image list, and reset when a title is tapped. This keeps
     * the scrolls that showCate starts from feeding back into the title selection.
     */
    var isRecyclerViewOverlayScroll = false
    var recyclerViewBackground: RecyclerView? = null
    var recyclerViewCate: RecyclerView? = null
    var editorBackgroundAdapter: EditorBackgroundAdapter? = null
    var titleLibraryPresetAdapter: TitleLibraryBackgroundAdapter? = null
    var listDataBg: ArrayList<ItemBackgroundData> = ArrayList()
    var itemPhotoCurrent: ItemPhoto? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Last category index passed to autoScrollPositionTitle, used there to tell whether the
     * selection moved forward or back.
     */
    internal var positionState = 0
    /**
     * Assigned in choosePhoto just before the permission request, so it is set before the
     * permission result can call it.
     */
    lateinit var onRequestPermissionSuccessListener: () -> Unit
    // A grant runs the stored callback; a refusal leaves the button as it was.
    private val permissionLauncher = mainEditorActivity?.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) onRequestPermissionSuccessListener()
    }
    /**
     * Kept so that a later fillData, run on every show, can remove the old listener before adding
     * a new one instead of stacking them.
     */
    private var onScrollListenerBackground: RecyclerView.OnScrollListener? = null


    /**
     * Both launchers are registered at construction because AndroidX only accepts
     * registerForActivityResult before the activity reaches STARTED.
     */
    init {
        itemPhotoCurrent = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
        resultLauncher = mainEditorActivity?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The picker returns a list of paths; only the first is used, and an empty or
                // missing list does nothing.
                val listString = result.data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                if (listString != null && listString.size != 0) {
                    val path = listString[0]
                    loadBitmapBackground(path) { bitmap ->
                        applyBackground(listString[0], bitmap)
                    }
                }

            }
        }

    }

    // view
    var btnBackgroundImagePick: LinearLayout? = null

    // database
    var apiFactory: APIFactory? = null
    var backgroundModel: BackgroundModel? = null

    /**
     * A null bitmap is stored and passed on as null. A non-null one is replaced by its scaled form
     * before it reaches the controller, together with whatever itemBackgroundData the last library
     * download left.
     */
    internal fun applyBackground(linkBackgroundImageParam: String, bitmap: Bitmap?) {
        bitmapBackgroundImage = bitmap
        linkBackgroundImage = linkBackgroundImageParam
        // bg image
        if (bitmap != null) {
            bitmapBackgroundImage = ControllerPhotos.scaleBitmapItemPhoto(bitmap)
        }
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.setBackgroundImage(linkBackgroundImageParam, bitmapBackgroundImage, itemBackgroundData)
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    /**
     * Marks the first library item as selected and redraws the whole list.
     */
    fun setNotifyItem() {
        editorBackgroundAdapter?.setIndexSelected1(0, false)
        editorBackgroundAdapter?.notifyDataSetChanged()
    }

    override fun onCreate() {
        btnBackgroundImagePick = layout?.findViewById(R.id.btnBackgroundImagePick)
        recyclerViewBackground = layout?.findViewById<RecyclerView?>(R.id.recyclerViewBackground)
        recyclerViewCate = layout?.findViewById<RecyclerView?>(R.id.recyclerViewCateBackground)
        // The layout must contain btnBackgroundImagePick, or the non-null assertion throws;
        // touches on it arrive in OnCustomClick.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnBackgroundImagePick!!, this)
    }

    /**
     * Spreads the current image to all items when one has been applied; with no image it gives
     * every item a black color background instead.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        if (bitmapBackgroundImage != null) {
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllBackgroundImage(linkBackgroundImage, bitmapBackgroundImage, itemBackgroundData)
        }
        else {
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllBackgroundColor(Color.BLACK)
        }
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        mainEditorActivity?.showToastApplyForAll()
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v!! == btnBackgroundImagePick) {
            choosePhoto()
        }
    }


    /**
     * The granted branch and the stored callback do the same two steps, so the folder is set up
     * before the picker opens either way.
     */
    private fun choosePhoto() {
        if (ContextCompat.checkSelfPermission(mainEditorActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ConfigCameraG.initFolder(mainEditorActivity)
            pickImages()
        }
        else {
            // Without the permission it is asked for first. The stored callback repeats the
            // folder setup and the pick once it is granted.
            onRequestPermissionSuccessListener = {
                ConfigCameraG.initFolder(mainEditorActivity)
                pickImages()
            }
            permissionLauncher?.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun pickImages() {
        val intent = Intent(mainEditorActivity!!, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_A_PHOTO")
        resultLauncher!!.launch(intent)
    }

    /**
     * An empty path returns before the loading indicator is shown. Decoding runs off the main
     * thread, and the indicator is hidden on the main thread whether or not the file could be
     * decoded. onSuccess runs only for a non-null bitmap.
     */
    private fun loadBitmapBackground(path: String, onSuccess: (Bitmap) -> Unit) {
        if (path.isEmpty()) {
            return
        }
        mainEditorActivity?.showLoading()
        GlobalScope.launch {
            val bitmap = BitmapFactory.decodeFile(path)
            withContext(Dispatchers.Main) {
                mainEditorActivity?.hideLoading()
                if (bitmap != null) {
                    onSuccess(bitmap)
                }
            }
        }
    }

    /**
     * fillData starts the network fetch before the popup is shown; the lists are filled later,
     * only when the fetch succeeds.
     */
    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {
        fetchDataFromUrl {
            initAdapterTitle()
            initEditorBackgroundAdapter()
        }
    }

    /**
     * The loading indicator is hidden on both the success and the error path. An error also hides
     * the popup, so the adapters are never built from a failed fetch.
     */
    private fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        mainEditorActivity?.showLoading()
        apiFactory = APIFactory(mainEditorActivity!!)
        apiFactory!!.getLibraryBackground({ it ->                                     // onSuccess
            backgroundModel = it
            Log.d(tag, "size = ${backgroundModel?.listFolder!!.size}")
            // callback return
            mainEditorActivity?.hideLoading()
            onFetchSuccess()
        }, {                                             // onError
            T.show(R.string.download_fail)
            mainEditorActivity?.hideLoading()
            hide()
        })

    }


    private fun initAdapterTitle() {
        titleLibraryPresetAdapter = TitleLibraryBackgroundAdapter(mainEditorActivity!!, backgroundModel?.listFolder)
        titleLibraryPresetAdapter?.onItemClick = (object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                isRecyclerViewOverlayScroll = false
                showCate(position)
            }
        })

        recyclerViewCate?.adapter = titleLibraryPresetAdapter
        recyclerViewCate?.layoutManager = LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
    }


    /**
     * Finds the first image of the tapped category. Moving forward uses scrollToPosition, which
     * only scrolls far enough to bring the target onto the screen, so the target is two past it:
     * for i = 20 it scrolls to 22, and the category start lands two cells in from the right edge.
     * Moving back it aims one before, for example 19, clamped at 0.
     */
    private fun showCate(indexCate: Int) {
        val listData = editorBackgroundAdapter?.listData ?: return
        val size = listData.size
        for (i in 0..<size) {
            val itemOverlay = listData[i]
            if (itemOverlay.indexCate == indexCate) {
                val view = recyclerViewBackground
                if (editorBackgroundAdapter!!.indexCate < indexCate) {
                    view?.scrollToPosition(i + 2)
                }
                else {
                    val position = i - 1
                    view?.scrollToPosition(if (position < 0) 0 else position)
                }
                return
            }
        }
    }

    /**
     * Flattens the folders into listDataBg. Example: folders with totalFile 3 and 2 give five
     * items with indexCate 0,0,0,1,1, file numbers 1 to 3 and 1 to 2, and list positions 0 to 4,
     * since the size is read before each add.
     */
    private fun getList() {
        listDataBg.clear()
        val backgroundModel = backgroundModel ?: return
        var indexCate = 0
        backgroundModel.listFolder?.forEach { folder ->
            for (i in 0..<folder.totalFile!!) {
                val link = APIFactory.getLinkDownloadLibraryBackground(backgroundModel, folder, i + 1)
                val nameFolder = folder.nameFolder!!
                listDataBg.add(ItemBackgroundData(link, indexCate, nameFolder, listDataBg.size))
            }
            // Increments even for a folder with no files, so indexCate always equals the folder's
            // position in listFolder, which is also the title list's position.
            indexCate++
        }
    }

    private fun initEditorBackgroundAdapter() {
        val view = recyclerViewBackground ?: return
        getList()
        // Cell size comes from the measured width: about seven cells fit after 60dp is taken off.
        // Example: width 1080px at 3x density gives (1080 - 180) / 7 ≈ 128.6, so cells are 128 by
        // 160 after truncation.
        AppUtil.getWidthHeightView(view) { width, _ ->
            val dpTotal = AppUtil.dpToPx(60f, mainEditorActivity!!).toFloat()
            val iconW = (width - dpTotal) / 7
            val heightW = iconW * 1.25f
            widthHeightItemOverlay = WidthHeight(iconW.toInt(), heightW.toInt())
            // set adapter
            editorBackgroundAdapter = EditorBackgroundAdapter(mainEditorActivity!!, listDataBg, widthHeightItemOverlay)
            // callback
            editorBackgroundAdapter?.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    downloadFilter(position)
                }
            })
            // Folder count, used as the title list size when the title scroll is clamped near the
            // end.
            val countIndexCateBackground = backgroundModel!!.listFolder!!.size
            editorBackgroundAdapter?.onIndexCateChange = { indexCate: Int ->
                // follow the background list with the category titles while the user scrolls it
                if (isRecyclerViewOverlayScroll) {
                    titleLibraryPresetAdapter?.setIndexSelected1(indexCate)
                    recyclerViewCate?.let { autoScrollPositionTitle(indexCate, countIndexCateBackground, it) }
                }
            }
            // init rv
            recyclerViewBackground?.adapter = editorBackgroundAdapter
            recyclerViewBackground?.layoutManager = LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
            onScrollListenerBackground?.let { recyclerViewBackground?.removeOnScrollListener(it) }
            onScrollListenerBackground = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isRecyclerViewOverlayScroll = true
                    }
                }
            }
            recyclerViewBackground?.addOnScrollListener(onScrollListenerBackground!!)

            // restore the selection of the current item's background
            val itemBackgroundDataEditorBackground = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.itemBackgroundDataEditorBackground
            // Restores the selection only when the current photo already has a saved library
            // background of type IMAGE; any other case selects and scrolls to the first title and
            // item.
            if (itemBackgroundDataEditorBackground != null) {
                val typeBackground = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.typeBackground
                if (typeBackground == TypeBackground.IMAGE) {
                    titleLibraryPresetAdapter?.setIndexSelected1(itemBackgroundDataEditorBackground.indexCate)
                    editorBackgroundAdapter?.setIndexSelected1(itemBackgroundDataEditorBackground.positionInAdapter, false)
                    // scroll
                    recyclerViewCate?.scrollToPosition(itemBackgroundDataEditorBackground.indexCate)
                    recyclerViewBackground?.scrollToPosition(itemBackgroundDataEditorBackground.positionInAdapter)
                }
                else {
                    defaultItem()
                }
                editorBackgroundAdapter?.notifyDataSetChanged()
            }
            else {
                defaultItem()
            }
        }
    }

    private fun defaultItem() {
        titleLibraryPresetAdapter?.setIndexSelected1(0)
        editorBackgroundAdapter?.setIndexSelected1(0, false)
        recyclerViewCate?.scrollToPosition(0)
        recyclerViewBackground?.scrollToPosition(0)
    }

    var itemBackgroundData: ItemBackgroundData? = null
    fun onDownloadFilterSuccess(linkBackgroundImageParam: String, resource: Bitmap, itemBackgroundData: ItemBackgroundData) {
        this.itemBackgroundData = itemBackgroundData
        applyBackground(linkBackgroundImageParam, resource)
    }

    /**
     * Returns early if the adapter has not been built yet. Items with a folder name are first
     * fetched as a cached file on a background coroutine, blocking on Glide's submit().get(). A
     * thrown exception, a missing file or an undecodable file all fall through to the bitmap load
     * below.
     */
    fun downloadFilter(position: Int) {
        editorBackgroundAdapter ?: return
        val link = listDataBg[position].link
        GlobalScope.launch {
            if (listDataBg[position].folder.isNotEmpty()) {
                val myTarget = try {
                    Glide.with(mainEditorActivity!!)
                        .asFile()
                        .load(link)
                        .submit().get()
                } catch (e: Exception) {
                    null
                }
                if (myTarget != null && myTarget.exists()) {
                    val bitmap = BitmapFactory.decodeFile(myTarget.path)
                    if (bitmap != null) {
                        withContext(Dispatchers.Main) {
                            onDownloadFilterSuccess(link, bitmap, listDataBg[position])
                        }
                        return@launch
                    }
                }
            }
            // fall back to loading the bitmap directly
            withContext(Dispatchers.Main) {
            mainEditorActivity?.showLoading()
            Glide.with(mainEditorActivity!!)
                .asBitmap()
                .load(link)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        mainEditorActivity?.hideLoading()
                        onDownloadFilterSuccess(link, resource, listDataBg[position])
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        mainEditorActivity?.hideLoading()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }
        }
    }

    /**
     * Keeps the chosen title in view with extra room in the direction of travel. Example with 10
     * titles and positionState 3: moving to 5 scrolls to 7; then 9 is not below 8 so it scrolls to
     * 9; moving back to 4 scrolls to 3; to 1 scrolls to 0.
     */
    internal fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2)
                view.scrollToPosition(position + 2)
            else
                view.scrollToPosition(position)
        }
        else if (position > 1) {
            view.scrollToPosition(position - 1)
        }
        else {
            view.scrollToPosition(0)
        }
        positionState = position
    }

}
