/*
 * Runs the transition panel for the photo currently selected on the timeline: it fetches the
 * transition library, shows categories and items in two horizontal lists, and applies the picked
 * transition with the duration set on the seek bar. Server data goes through StandardizeData into
 * listDataDefault, and the shown list is rebuilt from it with favorites, stored through HawkUtils,
 * inserted at index 1 after the "none" entry at index 0. A tap either applies a bundled item at
 * once or downloads and unzips a server item first. setTransition then puts the result of clone_2
 * on the photo, releases bitmaps of a folder no other photo uses, loads the new bitmaps and
 * replays the preview. fillData must run before the list is measured in onCreate, because
 * initAdapter reads itemDataTransitionCurrent.
 */
package g3.version2.photos.transition

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar
import com.orhanobut.hawk.Hawk

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.adapter.TitleTransitionAdapter
import g3.version2.photos.transition.adapter.TransitionDataAdapter
import g3.version2.photos.transition.data.StandardizeData
import g3.version2.photos.transition.entities.FavoriteTransition
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.utils.ExtractFile
import g3.version2.photos.transition.utils.HawkUtils
import g3.version2.text.font.TextOnDownloadFile
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.support.LoadingAndTryNow
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity

import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.nio.charset.Charset

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import org.json.JSONObject

/**
 * The seek bar listener methods set the transition duration; the OnCustomClickListener method of
 * the class itself does nothing, and the favorite button gets its own listener object.
 */
@SuppressLint("LogNotTimber")
class EditorTransition(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout, private val idTitle: Int, private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener,
    SeekBar.OnSeekBarChangeListener {

    /**
     * These folder paths are shared by every instance and are set again on each onCreate;
     * downloadTransition builds its zip and extract paths from them.
     */
    companion object {
        var mPathFolderDownload = ""
        var mPathFolderExtract = ""
        /**
         * Used as the HawkUtils cache name under which favorite transitions are stored.
         */
        const val FOLDER_CACHE_STAR_TRANSITION = "STAR_TRANSITION"
    }

    val tag = "EditorTransition"

    var seekBar: SeekBar? = null
    var txtProgressSeekbar: TextView? = null

    var titleTransitionAdapter: TitleTransitionAdapter? = null
    var itemPhotoCurrent: ItemPhoto? = null

    /**
     * The transition last applied through setTransition, or read from the photo in fillData;
     * onApplyForAll copies it to all photos.
     */
    var itemDataTransitionCurrent: ItemDataTransition? = null

    var standardizeData: StandardizeData? = null

    var recyclerViewCate: RecyclerView? = null
    var recyclerViewListTransition: RecyclerView? = null

    var transitionDataAdapter: TransitionDataAdapter? = null

    /**
     * The list the item adapter shows: an empty ItemDataTransition (the "none" entry) at 0, then
     * the favorites, then every server item. It stays null until the list view has been measured.
     */
    private var listDataTransition: ArrayList<ItemDataTransition>? = null
    var widthHeightItemOverlay: WidthHeight = WidthHeight(1, 1)

    /**
     * The last non-"none" item tapped; the favorite star toggles this item.
     */
    var itemTransition: ItemDataTransition? = null

    /**
     * Adapter position of the last tap, used by onStopTrackingTouch to apply that item again with
     * the new duration.
     */
    private var positionCurrent = 0

    private var hawkUtils: HawkUtils<FavoriteTransition>? = null

    private var imgFavoriteTransition: ImageView? = null

    var managerListBitmapTransition = ManagerListBitmapTransition(mainEditorActivity)

    override fun onCreate() {
        // Hawk must be initialised before HawkUtils reads or writes favorites below.
        Hawk.init(mainEditorActivity).build()
        seekBar = layout?.findViewById(videotogif.gifconverter.R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)
        // The retry action shows the loader again and repeats the server request.
        loadingAndTryNow = LoadingAndTryNow(mainEditorActivity, layout!!, null) {
            loadingAndTryNow?.startLoad()
            loadDataTransitions()
        }

        loadingAndTryNow?.startLoad()

        recyclerViewCate = layout?.findViewById(R.id.recyclerViewCate)
        recyclerViewListTransition = layout?.findViewById(R.id.recyclerViewListTransition)

        imgFavoriteTransition = layout?.findViewById(R.id.imgFavoriteTransition)

        mPathFolderDownload = createSaveFolderTransitionDownload(mainEditorActivity)
        mPathFolderExtract = createSaveFolderTransitionExtract(mainEditorActivity)

        standardizeData = StandardizeData(mainEditorActivity)
        hawkUtils = HawkUtils(FOLDER_CACHE_STAR_TRANSITION)

        // The list width is known only after layout, so item size and data loading wait for this
        // callback. Seven items fit next to a 65dp margin: for width 1080 and 65dp = 195px, the
        // width is (1080 - 195) / 7 ≈ 126 and the height is 126.4 × 1.25 ≈ 158.
        AppUtil.getWidthHeightView(recyclerViewListTransition!!) { width: Int, _: Int ->
            val widthItem = (width - AppUtil.dpToPx(65f, mainEditorActivity)) / 7
            // Created before initAdapter, which passes this list to the adapter with !!.
            listDataTransition = ArrayList()
            widthHeightItemOverlay = WidthHeight(widthItem.toInt(), (widthItem * 1.25f).toInt())

            initAdapter()

            // Loaded after initAdapter, because the response callback fills and refreshes both
            // adapters.
            loadDataTransitions()

            listener()
        }
    }

    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(imgFavoriteTransition!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                if (itemTransition != null) {
                    checkFavorite(itemTransition!!)
                }
            }
        })
    }

    /**
     * Toggles the favorite state of an item and rebuilds the shown list as listDataDefault plus
     * the current favorites at index 1. The selected index moves by one because the favorites
     * block before it gains or loses one entry: a selection at 5 becomes 6 after an add.
     */
    private fun checkFavorite(item: ItemDataTransition) {
        val isFavorite = hawkUtils?.isItemExist(item.nameEn, item.keyItem)!!
        if (!isFavorite) {
            val itemNew = FavoriteTransition(item.nameEn, item.keyItem)
            hawkUtils?.addCacheItem(itemNew)

            listDataTransition?.clear()
            listDataTransition?.addAll(listDataDefault)

            listDataTransition?.addAll(1, getListDataCache(hawkUtils?.getListAllDataCache()!!))
            transitionDataAdapter?.indexSelected = transitionDataAdapter?.indexSelected!! + 1
            transitionDataAdapter?.notifyDataSetChanged()

            // The "Favorite" title is inserted at 0 only when favorites exist and it is not
            // already there, so repeated adds never duplicate it.
            if (hawkUtils?.getListAllDataCache()?.isNotEmpty()!! && titleTransitionAdapter?.listTitle!![0] != mainEditorActivity.resources.getString(
                    R.string.favorite
                )
            ) {
                titleTransitionAdapter?.listTitle?.add(
                    0, mainEditorActivity.resources.getString(R.string.favorite)
                )
                titleTransitionAdapter?.notifyDataSetChanged()
            }
        } else {

            // Removal mirrors the add branch. The "Favorite" title is dropped only when the last
            // favorite is gone.
            hawkUtils?.removeItemItemDataTransition(item.nameEn, item.keyItem)
            listDataTransition?.clear()
            listDataTransition?.addAll(listDataDefault)

            listDataTransition?.addAll(1, getListDataCache(hawkUtils?.getListAllDataCache()!!))
            transitionDataAdapter?.indexSelected = transitionDataAdapter?.indexSelected!! - 1
            transitionDataAdapter?.notifyDataSetChanged()
            if (hawkUtils?.getListAllDataCache()!!.isEmpty() && titleTransitionAdapter?.listTitle!![0] == mainEditorActivity.resources.getString(
                    R.string.favorite
                )
            ) {
                titleTransitionAdapter?.listTitle?.removeAt(0)
                titleTransitionAdapter?.notifyDataSetChanged()
            }
        }
        // Refreshes the star for itemTransition, which is the item that was just toggled.
        viewFavorite()
    }

    /**
     * Maps stored favorites back to items in listDataDefault by nameEn and keyItem, in favorite
     * order. It returns the same objects, so a favorite appears twice in the shown list: once in
     * the favorites block and once in its category. An empty cache or empty defaults give an empty
     * list.
     */
    private fun getListDataCache(listAllDataCache: ArrayList<FavoriteTransition>): ArrayList<ItemDataTransition> {
        val listData = ArrayList<ItemDataTransition>()
        if (listAllDataCache.isNotEmpty() && listDataDefault.isNotEmpty()) {
            for (c in 0 until listAllDataCache.size) {
                for (i in 0 until listDataDefault.size) {
                    if (listDataDefault[i].nameEn == listAllDataCache[c].name && listDataDefault[i].keyItem == listAllDataCache[c].keyItem) {
                        listData.add(listDataDefault[i])
                    }
                }
            }
        }

        return listData
    }

    /**
     * Creates the extract folder under the app files dir if it is missing and returns its absolute
     * path.
     */
    private fun createSaveFolderTransitionExtract(mAct: Activity): String {
        val f = File(mAct.filesDir, "FolderTransitionZip")
        if (!f.exists())
            f.mkdirs()
        return f.absolutePath
    }

    /**
     * Same as above for the folder that receives downloaded zip files.
     */
    private fun createSaveFolderTransitionDownload(mAct: Activity): String {
        val f = File(mAct.filesDir, "Folder_transition")
        if (!f.exists())
            f.mkdirs()

        return f.absolutePath
    }

    override fun hide() {
        super.hide()
        // Turns off the preview that setTransition switched on.
        CustomViewMain.preview = false
    }

    /**
     * On success, StandardizeData splits the response into category titles and items; on failure,
     * the loader shows its retry state.
     */
    private fun loadDataTransitions() {
        APIFactory(mainEditorActivity).getLibraryTransition({ transitions: TransitionsData ->
            standardizeData?.getListData(
                transitions
            ) { listTitleServer, listDataS ->
                addListData(listDataS)
                titleTransitionAdapter?.listTitle?.addAll(listTitleServer)
                // The first title is selected before the "Favorite" title may be inserted at 0.
                titleTransitionAdapter?.setIndexSelected1(0)

                if (hawkUtils?.getListAllDataCache()?.isNotEmpty()!!) {
                    titleTransitionAdapter?.listTitle?.add(
                        0,
                        mainEditorActivity.resources.getString(R.string.favorite)
                    )
                }

                loadingAndTryNow?.loadDone()
                transitionDataAdapter?.notifyDataSetChanged()
                titleTransitionAdapter?.notifyDataSetChanged()
            }!!
        }, {
            loadingAndTryNow?.loadFail()
        })

    }

    /**
     * Lower bound of a transition, in ms: seek bar 0 stands for 100 ms, and every seek bar value
     * is offset by this.
     */
    private val minTimeTransition = 100//(ms) -> (0.1s)

    /**
     * The shown list without favorites (the "none" entry plus server items), kept as the base for
     * each favorites rebuild.
     */
    private val listDataDefault = ArrayList<ItemDataTransition>()

    /**
     * Order matters: "none" goes to 0 before the snapshot into listDataDefault, then favorites go
     * to 1. For server items [A, B, C] with B a favorite, the defaults are [none, A, B, C] and the
     * shown list is [none, B, A, B, C].
     */
    internal fun addListData(listData: ArrayList<ItemDataTransition>) {
        listDataTransition?.clear()
        listDataTransition?.addAll(listData)

        listDataTransition?.add(0, ItemDataTransition())

        listDataDefault.addAll(listDataTransition!!)

        listDataTransition?.addAll(1, getListDataCache(hawkUtils?.getListAllDataCache()!!))

    }

    /**
     * Shows the light star when itemTransition is a stored favorite and the dark star otherwise.
     */
    private fun viewFavorite() {
        val isFavorite = hawkUtils?.isItemExist(itemTransition?.nameEn!!, itemTransition?.keyItem!!)!!
        if (isFavorite) {
            imgFavoriteTransition!!.setImageResource(R.drawable.ic_star_light)
        } else {
            imgFavoriteTransition!!.setImageResource(R.drawable.ic_star_dark)
        }
    }

    /**
     * Each adapter is built only once; later calls leave an existing adapter untouched.
     */
    private fun initAdapter() {

        if (transitionDataAdapter == null) {
            transitionDataAdapter = TransitionDataAdapter(
                listDataTransition!!,
                mainEditorActivity, widthHeightItemOverlay,
                { positionTransitionInAdapter, itemDataTransition ->
                    positionCurrent = positionTransitionInAdapter
                    // Position 0 is always the "none" entry, so it clears the photo's transition
                    // instead of applying one.
                    if (positionTransitionInAdapter == 0) {
                        setNoneTransition()
                    } else {
                        setTransitionWhenItemClick(positionTransitionInAdapter, itemDataTransition)
                    }

                }, { viewProgress = it })

            // Keeps the category bar in step with the item list. Category indexes in the items are
            // taken as 1-based, clamped at 0, unless favorites exist: then the "Favorite" title
            // takes slot 0 and the raw index lines up.
            transitionDataAdapter?.onIndexCateChange = { item: ItemDataTransition ->
                val size = titleTransitionAdapter?.listTitle?.size ?: 0
                if (recyclerViewCate !== null) {
                    var indexCate = item.indexCate - 1
                    if (indexCate < 0) {
                        indexCate = 0
                    }

                    // The title bar follows only scrolls made by the user. After a category tap,
                    // only positionState is updated, so the bar does not jump back.
                    if (isRecyclerViewOverlayScroll) {
                        val listAllDataCache = hawkUtils!!.getListAllDataCache()
                        if (listAllDataCache.isNotEmpty()) {
                            indexCate = item.indexCate
                        }
                        titleTransitionAdapter?.setIndexSelected1(indexCate)
                        autoScrollPositionTitle(indexCate, size, recyclerViewCate!!)
                    } else {
                        positionState = indexCate
                    }
                }
            }

            recyclerViewListTransition?.adapter = transitionDataAdapter
            recyclerViewListTransition?.layoutManager =
                LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)

            recyclerViewListTransition?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Any scroll of the item list re-enables the title sync; a category tap clears
                    // this flag.
                    isRecyclerViewOverlayScroll = true
                }
            })

            // Relies on fillData having already set itemDataTransitionCurrent.
            titleTransitionAdapter?.setIndexSelected1(itemDataTransitionCurrent!!.indexCate)

            recyclerViewCate?.scrollToPosition(itemDataTransitionCurrent!!.indexCate)
            recyclerViewListTransition?.scrollToPosition(itemDataTransitionCurrent!!.positionTransitionInAdapter)
        }


        if (titleTransitionAdapter == null) {
            titleTransitionAdapter = TitleTransitionAdapter(mainEditorActivity)
            titleTransitionAdapter?.onItemClick = object :
                OnItemClickSticker {
                // A category tap selects the title, suspends title syncing and scrolls the item
                // list to that category.
                override fun OnItemClick(position: Int) {
                    titleTransitionAdapter?.setIndexSelected1(position)
                    isRecyclerViewOverlayScroll = false
                    showCate(position)
                }
            }

            recyclerViewCate?.adapter = titleTransitionAdapter
            recyclerViewCate?.layoutManager =
                LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    var isRecyclerViewOverlayScroll = false

    /**
     * Records the tapped position on the list item so it is carried onto the photo. Bundled items
     * apply at once; server items are first fetched or found on disk, and the folder paths, mask
     * flag and draw mode are stored on the list item before applying.
     */
    private fun setTransitionWhenItemClick(
        positionTransitionInAdapter: Int,
        itemDataTransition: ItemDataTransition
    ) {

        imgFavoriteTransition?.visibility = View.VISIBLE
        itemTransition = itemDataTransition

        viewFavorite()
        listDataTransition!![positionTransitionInAdapter].positionTransitionInAdapter =
            positionTransitionInAdapter

        if (itemDataTransition.typeTransition != TypeTransition.SEVER(TypeTransitionSever.SEVER)) {
            setTransition(listDataTransition!![positionTransitionInAdapter])
        } else {
            downloadTransition(
                itemDataTransition.linkDownload,
                itemDataTransition.nameEn, positionTransitionInAdapter,
                itemDataTransition, { resultFileExtract, pathFileZip ->
                    listDataTransition!![positionTransitionInAdapter].pathFolderZipOfTransition =
                        pathFileZip
                    listDataTransition!![positionTransitionInAdapter].pathFolderOfTransition =
                        resultFileExtract
                    listDataTransition!![positionTransitionInAdapter].isMask =
                        isTheMaskInFolder(resultFileExtract)
                    listDataTransition!![positionTransitionInAdapter].modeDraw =
                        getModeDraw(resultFileExtract)
                    setTransition(listDataTransition!![positionTransitionInAdapter])
                    addFileSuccess(positionTransitionInAdapter)
                }, {})
        }
    }

    /**
     * Resets the photo's own transition object in place to NONE at position 0, hides the star and
     * clears the selection. It does nothing when the photo has no transition.
     */
    private fun setNoneTransition() {
        val itemDataTransition = itemPhotoCurrent?.itemPhotoData?.itemDataTransition
        itemDataTransition?.let {

            imgFavoriteTransition?.visibility = View.GONE

            transitionDataAdapter?.setIndexSelected1(-1, false)
            it.typeTransition = TypeTransition.NONE(TypeTransitionNONE.NONE)
            it.positionTransitionInAdapter = 0

            itemPhotoCurrent?.updateStateIconTransition()

            // release the bitmaps when no other photo uses this transition
            if (check(itemPhotoCurrent?.itemPhotoData?.itemDataTransition?.pathFolderOfTransition!!)) {
                managerListBitmapTransition.removeItemDataTransition(itemDataTransition)
            }

            // The folder path is cleared after the release check, because check compares against
            // this path.
            itemPhotoCurrent?.itemPhotoData?.itemDataTransition?.pathFolderOfTransition = ""
            mainEditorActivity.refreshDraw()
        }
    }

    /**
     * Returns true when no photo other than the current one uses the given folder path. It returns
     * false when a match is found, and also when the main view or its photo list cannot be found.
     */
    fun check(pathFolderOfTransition: String): Boolean {

        val listPhoto = mainEditorActivity.findViewById<CustomViewMain?>(R.id.customViewMain)
            ?.managerPhotos?.controllerPhotos?.listItemPhoto

        listPhoto?.let {
            for (c in 0 until listPhoto.size - 1) {
                val photo = it[c]
                if (photo != itemPhotoCurrent) {
                    val itemDataTransition = photo.itemPhotoData.itemDataTransition
                    if (itemDataTransition?.pathFolderOfTransition.equals(pathFolderOfTransition)) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * A transition carries a mask when its extracted folder has a "Mask" subfolder.
     */
    private fun isTheMaskInFolder(path: String): Boolean {
        return File("$path/Mask").exists()
    }

    /**
     * Reads text.json from the folder through a read-only memory map decoded with the default
     * charset, and returns its "Mode" string. A missing file, bad JSON or missing key gives "".
     */
    private fun getModeDraw(path: String): String {
        return try {
            val configFile = "$path/text.json"
            val fl = File(configFile)
            val ret = FileInputStream(fl).use {
                val fc = it.channel
                val bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size())
                Charset.defaultCharset().decode(bb).toString()
            }
            val mJson = JSONObject(ret)
            mJson.getString("Mode").toString()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Marks the downloaded item as selected once the download has finished and the transition is
     * applied.
     */
    private fun addFileSuccess(position: Int) {
        transitionDataAdapter?.setIndexSelected1(position, false)
        transitionDataAdapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing without a current photo. The old transition's bitmaps are released only if it
     * was a server one, not NONE, in a different folder from the new one, and unused by other
     * photos. The photo gets the result of clone_2 with the seek bar duration, and the bitmaps are
     * loaded before the preview replays.
     */
    private fun setTransition(itemDataTransition: ItemDataTransition?) {

        if (itemPhotoCurrent != null) {
            itemDataTransitionCurrent = itemDataTransition
            updateText()
            if (itemPhotoCurrent!!.itemPhotoData.itemDataTransition?.typeTransition is TypeTransition.SEVER &&
                itemPhotoCurrent!!.itemPhotoData.itemDataTransition?.typeTransition != TypeTransition.NONE(
                    TypeTransitionNONE.NONE
                ) &&
                !itemPhotoCurrent!!.itemPhotoData.itemDataTransition?.pathFolderOfTransition.equals(
                    itemDataTransitionCurrent?.pathFolderOfTransition
                ) && itemPhotoCurrent!!.itemPhotoData.itemDataTransition?.pathFolderOfTransition?.let {
                    check(it)
                } == true
            ) {
                managerListBitmapTransition.removeItemDataTransition(
                    itemPhotoCurrent!!.itemPhotoData.itemDataTransition!!
                )
            }

            itemPhotoCurrent!!.itemPhotoData.itemDataTransition =
                if (itemDataTransitionCurrent != null) itemDataTransitionCurrent!!.clone_2() else null
            itemPhotoCurrent!!.itemPhotoData.itemDataTransition!!.timeTransitionCurrent =
                progress
            ControllerPhotos.initDataTransition(
                mainEditorActivity,
                itemPhotoCurrent!!, true, true
            )

            // The photo provides the first and last frame of its transition window, and the
            // preview plays only that range.
            val indexFrameTransition = itemPhotoCurrent!!.getIndexFrameTransition()
            CustomViewMain.indexFrame = indexFrameTransition.first
            CustomViewMain.previewEndFrame = indexFrameTransition.second


            CustomViewMain.preview = true
            Log.d(
                tag,
                "setTransition itemPhotoCurrent!!.itemDataTransition!!.pathFolderOfTransition = ${itemPhotoCurrent!!.itemPhotoData.itemDataTransition!!.pathFolderOfTransition}"
            )
            managerListBitmapTransition.loadListBitmap(
                itemPhotoCurrent!!.itemPhotoData.itemDataTransition!!,
                mainEditorActivity, true, true
            ) {
                mainEditorActivity.rePlayPreview()
            }
        }
    }

    /**
     * Scrolls the item list to the first item whose category index, adjusted as in
     * onIndexCateChange, equals the tapped title. Moving right leads by two rows (c = 10 gives
     * 12); moving left shows one row before (c = 10 gives 9), clamped at 0.
     */
    private fun showCate(indexCate: Int) {
        if (transitionDataAdapter != null) {
            for (c in 0 until listDataTransition!!.size) {

                var indexC = listDataTransition!![c].indexCate - 1
                if (indexC < 0) {
                    indexC = 0
                }

                val listData = hawkUtils!!.getListAllDataCache()
                if (listData.isNotEmpty()) {
                    indexC = listDataTransition!![c].indexCate
                }

                if (indexC == indexCate) {

                    if (transitionDataAdapter!!.indexCate < indexCate) {
                        recyclerViewListTransition?.scrollToPosition(c + 2)
                    } else {
                        val idxNow = c - 1
                        recyclerViewListTransition?.scrollToPosition(if (idxNow >= 0) idxNow else 0)
                    }
                    break
                }
            }
        }
    }

    /**
     * Title index last scrolled to, used to tell the scroll direction.
     */
    private var positionState = 0
    /**
     * Scrolls the title bar with a margin in the direction of travel. With 10 titles and the last
     * index at 3: index 5 gives 7, index 8 gives 8 because it is not below 8, a later index 4
     * gives 3, and index 1 gives 0.
     */
    private fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    override fun show() {
        Log.d(tag, "EditorTransition show")
        super.show()
        // Logs an analytics event each time the panel opens.
        MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TRANSITION")
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        mainEditorActivity.showLoading(true)

        // Applies the current transition and duration to all photos in a coroutine, then shows the
        // toast and hides the loader from that coroutine.
        GlobalScope.launch {
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllTransition(
                itemDataTransitionCurrent,
                progress
            )
            mainEditorActivity.showToastApplyForAll()
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Loads the selected photo's transition into both lists and the seek bar. Nothing changes when
     * no photo is selected.
     */
    override fun fillData() {

        itemPhotoCurrent =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
        if (itemPhotoCurrent != null) {
            itemDataTransitionCurrent = itemPhotoCurrent?.itemPhotoData?.itemDataTransition


            titleTransitionAdapter?.setIndexSelected1(itemDataTransitionCurrent!!.indexCate)
            transitionDataAdapter?.setIndexSelected1(
                itemDataTransitionCurrent!!.positionTransitionInAdapter,
                false
            )

            recyclerViewCate?.scrollToPosition(itemDataTransitionCurrent!!.indexCate)
            recyclerViewListTransition?.scrollToPosition(itemDataTransitionCurrent!!.positionTransitionInAdapter)

            // A transition lasts at most 1500 ms or the photo's duration, whichever is smaller. A
            // 1000 ms photo gives max 900, and a stored 500 ms gives progress 400.
            val timeMax = if (itemPhotoCurrent!!.duration < 1500) itemPhotoCurrent!!.duration else 1500

            seekBar?.max = timeMax - minTimeTransition
            seekBar?.progress =
                itemPhotoCurrent!!.itemPhotoData.itemDataTransition!!.timeTransitionCurrent - minTimeTransition

            updateText()
        }
    }

    /**
     * Shows the duration in seconds: 500 ms becomes "0.5" in the time_transform format.
     */
    private fun updateText() {
        val progressTxt = (progress / 1000f)
        txtProgressSeekbar?.text =
            String.format(mainEditorActivity.resources.getString(R.string.time_transform), progressTxt.toString())
    }

    /**
     * Duration in ms: the seek bar value plus the 100 ms floor.
     */
    private val progress: Int
        get() {
            return seekBar!!.progress + minTimeTransition
        }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The text updates only while the user drags; the programmatic change in fillData calls
        // updateText itself.
        if (isStartTrackingTouch) {
            updateText()
        }
    }

    var isStartTrackingTouch = false
    var loadingAndTryNow: LoadingAndTryNow? = null
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = true
    }


    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = false
        // Applies the last picked item again with the new duration. Position 0 ("none") and
        // out-of-range positions are skipped.
        if (listDataTransition != null && listDataTransition!!.size != 0 && positionCurrent > 0 && positionCurrent < listDataTransition!!.size) {
            setTransition(listDataTransition!![positionCurrent])
        }
    }

    /**
     * The progress ring handed over by the item adapter; download progress is written to it.
     */
    private var viewProgress: CircleProgressBar? = null

    /**
     * The zip goes to <download>/<name>/<indexItem>.zip and is extracted into
     * <extract>/<name>/<indexItem>. onSuccess receives the extracted path plus "/<indexItem>" and
     * the zip path, so name "X" with index 3 yields …/FolderTransitionZip/X/3/3. An existing
     * extract folder skips the network.
     */
    private fun downloadTransition(
        linkDownload: String, nameFolder: String, positionTransitionInAdapter: Int,
        itemDataTransitionDownload: ItemDataTransition,
        onSuccess: (String, String) -> Unit, onFail: () -> Unit
    ) {
        val pathFileUnZip = mPathFolderExtract + "/" + nameFolder + "/" + itemDataTransitionDownload.indexItem
        val pathFolderDownload = mPathFolderDownload + "/" + nameFolder
        val pathFileZip = pathFolderDownload + "/" + itemDataTransitionDownload.indexItem + ".zip"
        //check file
        if (File(pathFileUnZip).exists()) {
            onSuccess(
                (pathFileUnZip + "/" + itemDataTransitionDownload.indexItem),
                (pathFileZip)
            )
        } else {
            //check internet
            mNetworkConnectivity.checkInternetConnection { isInternet: Boolean ->
                mainEditorActivity.runOnUiThread {
                    // The connectivity result is handled on the UI thread, so the toasts and the
                    // download start run there.
                    if (isInternet) {
                        TextOnDownloadFile.downloadFileFromServer(
                            linkDownload,
                            pathFolderDownload,
                            itemDataTransitionDownload.indexItem.toString(),
                            ".zip",
                            { pathDownload: String ->
                                ExtractFile {
                                    // The download callback gives the path without its extension,
                                    // so ".zip" is appended for unzip. onSuccess runs only after
                                    // extraction.
                                    onSuccess(
                                        (pathFileUnZip + "/" + itemDataTransitionDownload.indexItem),
                                        (pathFileZip)
                                    )
                                }.unzip(
                                    "$pathDownload.zip",
                                    pathFileUnZip
                                )
                            },
                            { pro: Int ->
                                viewProgress?.setProgress(pro)
                            },
                            {
                                Toast.makeText(
                                    mainEditorActivity,
                                    mainEditorActivity.resources.getString(R.string.mg_to_text_load_data_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                                onFail()
                            })
                    } else {
                        Toast.makeText(
                            mainEditorActivity,
                            mainEditorActivity.resources.getString(R.string.general_util_no_internet),
                            Toast.LENGTH_SHORT
                        ).show()
                        onFail()
                    }
                }
            }
        }
    }

    /**
     * Used by downloadTransition to check for internet access before each download.
     */
    private val mNetworkConnectivity = NetworkConnectivity(AppExecutors(), mainEditorActivity)

    /**
     * Required by OnCustomClickListener; taps on the star are handled by the listener set in
     * listener().
     */
    override fun OnCustomClick(view: View?, event: MotionEvent?) {}
}
