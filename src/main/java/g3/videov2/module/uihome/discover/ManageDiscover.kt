/*
 * Runs the Discover tab of the home activity. It fetches a remote sticker library, drops its
 * image-mode pages and puts a page of locally saved GIF files first. A horizontal title list and a
 * ViewPager2 of PageListStickerFragment pages are both bound to that page list. Tapping a sticker
 * either adds it to a download queue or opens a share preview, chosen by the flag given to
 * onItemSticker. The download button copies each queued sticker through Glide into the sticker
 * folder while a percentage bar advances; a shared counter detects the last result, after which
 * the queue is reset and the local page is reloaded with the new files first. Every page lookup
 * goes through listDataSticker[0], so the API result must be in place before anything reads the
 * pages.
 */
package g3.videov2.module.uihome.discover

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zeugmasolutions.localehelper.Locales
import com.zeugmasolutions.localehelper.currentLocale

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.DiscoverViewPagerAdapter
import g3.videov2.module.uihome.adapter.home.discovergif.PageListStickerFragment
import g3.videov2.module.uihome.adapter.home.discovergif.StickerSaveAdapter
import g3.videov2.module.uihome.adapter.home.discovergif.TitleGifStickerAdapter
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.dialog.archiveprogressbar.PopupArchiveSticker
import g3.videov2.module.uihome.dialog.archiveprogressbar.ProgressBar
import g3.videov2.module.uihome.entities.ItemStickerHomeModel
import g3.videov2.module.uihome.entities.ItemStickerHomeSave
import g3.videov2.module.uihome.entities.StickerHomeModel
import g3.videov2.module.uihome.retrofit.remote.DiscorverGifAPI
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds the Discover state for one UiHomeActivity and finds its views by id each time it uses
 * them, so it keeps no view references of its own.
 */
class ManageDiscover(private val activity: UiHomeActivity) {

    /**
     * Holds at most one StickerHomeModel, replaced on each API success; every method reads index 0
     * and its list of pages.
     */
    private val listDataSticker = ArrayList<StickerHomeModel>()
    /**
     * One fragment per page of listDataSticker[0].list, in the same order, so a pager index is
     * also a page index.
     */
    private val listFragment = ArrayList<Fragment>()
    /**
     * Queue of stickers picked for download; StickerSaveAdapter renders this same list, so changes
     * show only after notifyDataSetChanged.
     */
    private val mListSaveImage = ArrayList<ItemStickerHomeSave>()
    /**
     * Last position given to autoScrollPositionTitle; comparing against it tells forward paging
     * from backward paging.
     */
    private var positionState = 0
    private var titleGifStickerAdapter: TitleGifStickerAdapter? = null
    var pagerAdapter: DiscoverViewPagerAdapter? = null
    var mStickerSaveAdapter: StickerSaveAdapter? = null
    var popupArchiveSticker: PopupArchiveSticker?
    private var mHeightScreen = 0
    /**
     * Assigned during init by listenerItemSticker; a true flag queues the sticker, and false opens
     * the share preview for a local sticker.
     */
    lateinit var onItemSticker: (position: Int, link: String, checkShowDialog: Boolean) -> Unit

    /**
     * readApiSticker only starts the fetch, and the page adapters are built in its success
     * callback. The tap-to-hide listener lets a tap on the review overlay close it. mHeightScreen
     * is set last and is read only later, by showPopupShare.
     */
    init {
        readApiSticker()
        listenerItemSticker()
        initRecycleViewSave()
        popupArchiveSticker = PopupArchiveSticker(activity)
        listener()
        activity.findViewById<LinearLayout>(R.id.popUpReviewDiscover).setOnClickListener {
            activity.findViewById<LinearLayout>(R.id.popUpReviewDiscover).visibility = View.GONE
        }
        mHeightScreen = UiHomeAppUtils().getScreenHeight(activity)
    }

    private fun listener() {
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<LinearLayout>(R.id.mgLayoutStickerDownload),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    clickDownload()
                }
            })
    }

    private fun listenerItemSticker() {
        onItemSticker = { position: Int, link: String, checkShowDialog: Boolean
            ->
            if (checkShowDialog) {
                showListDownload(position, link)
            } else {
                showPopupShare(position)
            }
        }
    }

    /**
     * position indexes the local sticker list of page 0 whatever page is showing. The popup is a
     * square of half the screen height; for a 2000 px screen it is 1000 by 1000. The cancel and
     * save listeners are set again on each call, and save hands the path captured for this
     * position to mOnHomeListener.
     */
    private fun showPopupShare(position: Int) {
        activity.findViewById<LinearLayout>(R.id.popUpReviewDiscover).visibility = View.VISIBLE
        val height = (mHeightScreen * 0.5).toInt()
        val pathShare = listDataSticker[0].list?.get(0)!!.listLocalSticker[position]
        UiHomeAppUtils().resizeViewByPixel(activity.findViewById<LinearLayout>(R.id.popUpReviewDiscover), height, height)
        Log.d("LOC_DP", "Size = " + listDataSticker[0].list?.size!!)
        Glide.with(activity).asGif().load(listDataSticker[0].list?.get(0)!!.listLocalSticker[position])
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(activity.findViewById<ImageView>(R.id.img_reviewDiscover))
        Log.d("LOC_DP", "itemPath=" + listDataSticker[0].list?.get(0)!!.listLocalSticker[position])
        Log.d("LOC_DP", "itemName=" + listDataSticker[0].list!![0].name)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<TextView>(R.id.btnCancelDiscover),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    activity.findViewById<LinearLayout>(R.id.popUpReviewDiscover).visibility = View.GONE
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<TextView>(R.id.btnSaveDialog),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    activity.mOnHomeListener?.onClickShareDiscover(pathShare)
                }
            })
    }

    /**
     * On success the single model is replaced, image pages are removed and the local page is
     * inserted, and only then are the title and page adapters built, so both are sized by the
     * final page list. The failure callback does nothing, which leaves the previous data on
     * screen.
     */
    fun readApiSticker() {
        val discoverGifStickerApi = DiscorverGifAPI(activity)
        discoverGifStickerApi.getListLibrarySticker({
            listDataSticker.clear()
            listDataSticker.add(it)
            clearPagePng()
            readLocalSticker()
            initTitleAdapter()
            initPageAdapter()
        }, {

        })
    }

    /**
     * Keeps only pages whose mode is not exactly "Image"; modes [Gif, Image, Gif] become [Gif,
     * Gif]. Filtering into a temporary list and refilling avoids removing entries while looping by
     * index.
     */
    private fun clearPagePng() {
        val listTmp = arrayListOf<ItemStickerHomeModel>()
        for (i in 0 until listDataSticker[0].list?.size!!) {
            val item = listDataSticker[0].list?.get(i)!!
            if (item.mode != "Image") {
                listTmp.add(item)
            }
        }
        listDataSticker[0].list?.clear()
        listDataSticker[0].list?.addAll(listTmp)
    }

    var file: File? = null
    var listFile: Array<File>? = null
    var listPath: ArrayList<String>? = null
    var listTMP = arrayListOf<String>()
    /**
     * Paths saved during the current download batch; readLocalSticker moves them to the front, and
     * checkDownload clears the list afterwards.
     */
    private val listPathLocal = arrayListOf<String>()
    /**
     * Does nothing unless READ_EXTERNAL_STORAGE is granted. It lists the sticker folder, reverses
     * the listing order, and moves the paths in listPathDownloadSuccess to the front. If the
     * folder is missing or empty, no local page is added or refilled, but the adapters are still
     * notified.
     */
    private fun readLocalSticker(listPathDownloadSuccess: ArrayList<String> = arrayListOf()) {
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        val result = ContextCompat.checkSelfPermission(activity, permission)
        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.d("LIST_PATH", "listPathDownloadSuccess = $listPathDownloadSuccess")
            val file = File(Constants.pathFolderStickerDiscover)
            Log.d("file.exists", "file.exists() = " + file.exists())
            Log.d("pathFolder", "pathFolderStickerDiscover = " + Constants.pathFolderStickerDiscover)
            if (file.exists()) {
                val listFile = file.listFiles()
                if (listFile != null && listFile.isNotEmpty()) {
                    listPath = arrayListOf()
                    for (i in listFile.indices) {
                        listPath?.add(listFile[i].path)
                    }
                    if (listPath!!.isNotEmpty()) {
                        // Reversed listing: files [a, b, c] become [c, b, a].
                        listPath?.reverse()
                        listTMP = arrayListOf()
                        // Each new path found on disk is removed and then inserted at index 0, one
                        // after another, so the last one in the success list ends up first. With
                        // [c, b, a] and successes [a, b], the list becomes [c], and then [b, a,
                        // c].
                        if (listPathDownloadSuccess.isNotEmpty()) {
                            for (item in listPathDownloadSuccess) {
                                if (listPath!!.contains(item)) {
                                    listTMP.add(item)
                                    Log.d("LIST_PATH", "listTMP = $listTMP")
                                    listPath?.remove(item)
                                }
                            }
                            if (listTMP.isNotEmpty()) {
                                for (item in listTMP) {
                                    listPath?.add(0, item)
                                    Log.d("LIST_PATH", "listPath = $listPath")
                                }
                            }
                        }
                        // A non-empty local list on page 0 marks that page as the local page,
                        // which is refilled in place; otherwise a new local page is inserted at
                        // index 0.
                        if (listDataSticker[0].list?.get(0)!!.listLocalSticker.isNotEmpty()) {
                            listDataSticker[0].list!![0].listLocalSticker.clear()
                            listDataSticker[0].list!![0].listLocalSticker.addAll(listPath!!)
                        } else {
                            // "My Sticker" page built from the local sticker files
                            val itemStickerHomeModel = ItemStickerHomeModel()
                            // Vietnamese locale fills only nameVi, and any other locale fills only
                            // name.
                            if (activity.currentLocale == Locales.Vietnamese) {
                                itemStickerHomeModel.nameVi = "Sticker của tôi"
                            } else {
                                itemStickerHomeModel.name = "My Sticker"
                            }
                            itemStickerHomeModel.listLocalSticker.clear()
                            itemStickerHomeModel.listLocalSticker.addAll(listPath!!)
                            listDataSticker[0].list?.add(0, itemStickerHomeModel)
                            // Fragments are rebuilt so that each index matches the shifted pages
                            // after the insert at 0.
                            listFragment.clear()
                            for (i in 0 until listDataSticker[0].list?.size!!) {
                                listFragment.add(PageListStickerFragment.newInstance(listDataSticker, i))
                            }
                        }
                    }
                }
            }
            // Both adapters are still null on the first load, because readApiSticker builds them
            // afterwards; these calls matter on reloads after a download.
            titleGifStickerAdapter?.notifyDataSetChanged()
            pagerAdapter?.notifyDataSetChanged()
            Log.d("LOC_VP_FM", "initPageAdapter")
        }
    }

    /**
     * The title adapter wraps the same list object as the pager, so it stays in step after a
     * notify. Tapping a title moves the pager to that page with animation.
     */
    private fun initTitleAdapter() {
        titleGifStickerAdapter = listDataSticker[0].list?.let { TitleGifStickerAdapter(it) }
        titleGifStickerAdapter?.onItemClick = (object : OnHomeListener {
            override fun OnItemClick(position: Int) {
                activity.findViewById<ViewPager2>(R.id.discoverGifViewPager).setCurrentItem(position, true)
                pagerAdapter?.notifyDataSetChanged()
            }
        })
        activity.findViewById<RecyclerView>(R.id.recyclerViewTitleHomeSticker).adapter = titleGifStickerAdapter
        activity.findViewById<RecyclerView>(R.id.recyclerViewTitleHomeSticker).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * The removal callback drops the queued item at pos and refreshes fragment 0, the local page,
     * and the strip. Any exception, such as an out-of-range pos or a failed cast, is swallowed,
     * and the count and visibility are updated either way.
     */
    private fun initRecycleViewSave() {
        mStickerSaveAdapter = StickerSaveAdapter(listDataSticker, mListSaveImage,
            { pos: Int, item: ItemStickerHomeSave ->
                try {
                    activity.findViewById<RecyclerView>(R.id.recyclerViewListStickerSelected)
                        .smoothScrollToPosition(mListSaveImage.size)
                    mListSaveImage.removeAt(pos)
                    if (pagerAdapter != null) {
                        (pagerAdapter?.getItem(0) as PageListStickerFragment).notifyAdapter()
                    }
                    mStickerSaveAdapter?.notifyDataSetChanged()
                } catch (_: Exception) {
                }

                checkShowListSave()
            })

        activity.findViewById<RecyclerView>(R.id.recyclerViewListStickerSelected).adapter = mStickerSaveAdapter
        activity.findViewById<RecyclerView>(R.id.recyclerViewListStickerSelected).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Shows the queue size and hides the selection strip while the queue is empty.
     */
    private fun checkShowListSave() {
        activity.findViewById<TextView>(R.id.mgTvSelectStickerSize).text = mListSaveImage.size.toString()
        if (mListSaveImage.isEmpty()) {
            activity.findViewById<LinearLayout>(R.id.llItemSelected).visibility = View.GONE
        } else {
            activity.findViewById<LinearLayout>(R.id.llItemSelected).visibility = View.VISIBLE
        }
    }

    fun onCLickDeleteAllSticker() {
        mListSaveImage.clear()
        mStickerSaveAdapter?.notifyDataSetChanged()
        checkShowListSave()
    }

    /**
     * Each fragment gets the shared listDataSticker and its own page index. An offscreen limit of
     * 3 keeps up to three pages on each side alive.
     */
    private fun initPageAdapter() {
        Log.d("LOC_VP_FM", "initPageAdapter")
        listFragment.clear()
        for (i in 0 until listDataSticker[0].list?.size!!) {
            listFragment.add(PageListStickerFragment.newInstance(listDataSticker, i))
        }
        Log.d("LOC_VP_FM", "listFragment=" + listFragment.size)
        pagerAdapter = DiscoverViewPagerAdapter(
            activity.supportFragmentManager, listFragment, activity.lifecycle
        )
        activity.findViewById<ViewPager2>(R.id.discoverGifViewPager).adapter = pagerAdapter
        activity.findViewById<ViewPager2>(R.id.discoverGifViewPager).offscreenPageLimit = 3
        activity.findViewById<ViewPager2>(R.id.discoverGifViewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The title list is scrolled using position + 1, not the raw pager index.
                autoScrollPositionTitle(
                    position + 1,
                    listDataSticker[0].list?.size!!,
                    activity.findViewById<RecyclerView>(R.id.recyclerViewTitleHomeSticker)
                )
                if (pagerAdapter != null) {
                    (pagerAdapter?.getItem(0) as PageListStickerFragment).notifyAdapter()
                }
                titleGifStickerAdapter?.setIndexSelected1(position)
            }
        })
        if (pagerAdapter != null) {
            (pagerAdapter?.getItem(0) as PageListStickerFragment).notifyAdapter()
        }
    }

    /**
     * Scrolls one item past the target in the direction of travel, so the next title stays
     * visible. With listSize 6, going forward from 2 to 3 scrolls to 4; forward to 5 scrolls to 5,
     * since 5 is not below 5. Going back to 2 scrolls to 1, and going back to 1 or lower scrolls
     * to 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 1) {
                view.scrollToPosition(position + 1)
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

    /**
     * The sticker's page is taken from the pager's current item, and position indexes into that
     * page. An item is skipped when contains() reports it as already queued.
     */
    private fun showListDownload(
        position: Int,
        link: String
    ) {
        if (mListSaveImage.isEmpty()) {
            mListSaveImage.add(ItemStickerHomeSave(listDataSticker[0].list!![activity.findViewById<ViewPager2>(R.id.discoverGifViewPager).currentItem], position, link))

            checkShowListSave()
            mStickerSaveAdapter?.notifyDataSetChanged()
        } else {
            val itemSticker =
                ItemStickerHomeSave(listDataSticker[0].list!![activity.findViewById<ViewPager2>(R.id.discoverGifViewPager).currentItem], position, link)
            if (mListSaveImage.contains(itemSticker))
            else {
                mListSaveImage.add(
                    ItemStickerHomeSave(
                        listDataSticker[0].list!![activity.findViewById<ViewPager2>(R.id.discoverGifViewPager).currentItem],
                        position,
                        link
                    )
                )
                checkShowListSave()
                mStickerSaveAdapter?.notifyDataSetChanged()
                // Scrolls the strip toward its end so the new item comes into view.
                activity.findViewById<RecyclerView>(R.id.recyclerViewListStickerSelected)
                    .smoothScrollToPosition(mListSaveImage.size)
            }
        }
        // The queue holds at least one item at this point, because an item was just added or was
        // already present.
        Log.d("LOC_DP", "mListSaveImage[0].link = ${mListSaveImage[0].link}")
    }

    /**
     * Counts queued downloads that have reported, whether they succeeded or failed; checkDownload
     * compares it with the queue size.
     */
    var count = 0
    /**
     * Starts one Glide file request per queued item, and results arrive later in callbacks that
     * each bump count. With an empty queue nothing starts, so checkDownload is never reached and
     * the progress view is not shown.
     */
    private fun clickDownload() {
        val imageStorageDirectory = File(Constants.pathFolderStickerDiscover)
        if (!imageStorageDirectory.exists()) {
            imageStorageDirectory.mkdirs()
        }
        mListSaveImage.forEach {
            Log.d("LINK", "it.link = ${it.link} ")
            Glide.with(activity)
                .asFile()
                .load(it.link)
                .apply(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .into(object : SimpleTarget<File>() {
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        // Glide supplies a cached file, which is copied into the sticker folder
                        // rather than moved.
                        saveUrlGifImage(imageStorageDirectory, resource, it)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        checkDownload(++count, listPathLocal)
                    }
                })
        }
    }

    /**
     * Progress accumulated over the batch; checkDownload resets it to 0.
     */
    var percent = 0

    /**
     * The output file is named folder_position.gif, and a file that already exists counts as a
     * success without copying. Shares are integer division: three items give 33 each, or 99 in
     * total, which is why checkDownload finally sets 100.
     */
    private fun saveUrlGifImage(
        imageLocation: File,
        gifImage: File,
        item: ItemStickerHomeSave
    ) {
        activity.findViewById<LinearLayout>(R.id.progressDownloadItem).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.llItemSelected).visibility = View.GONE
        val percentDownload = 100 / mListSaveImage.size
        val outputFile =
            File(imageLocation.path + File.separator + item.itemStickerHomeModel!!.folder + "_" + item.position + ".gif")
        Log.d("HHHHHHHHHHHHH", "file = ${outputFile.path}")
        if (!isItemExistsLocal(item.itemStickerHomeModel!!.folder + "_" + item.position + ".gif")) {
            var output: FileOutputStream? = null
            var input: FileInputStream? = null
            try {
                output = FileOutputStream(outputFile)
                input = FileInputStream(gifImage)
                // A failed copy is logged and counted, but adds no path.
                percent += percentDownload
                // Copies the whole source channel, from offset 0 for its full size, into the
                // output file.
                input.channel.transferTo(
                    0, input.channel.size(),
                    output.channel
                )
                input.close()

                output.close()

                Log.d(
                    "huy",
                    "Gif success"
                )

                // Asks the media scanner to index the new GIF so gallery apps can see it.
                activity.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(outputFile)
                    )
                ) //Broadcasting the intent
                // Recorded only after a successful copy, so only saved files are moved to the
                // front of the local page.
                listPathLocal.add(outputFile.path)
                updateProgress(percent)
                checkDownload(++count, listPathLocal)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                // Removes any partial output so that a later isItemExistsLocal check does not
                // treat it as already saved.
                outputFile.delete()
                checkDownload(++count, listPathLocal)
            } catch (e: IOException) {
                e.printStackTrace()
                outputFile.delete()
                checkDownload(++count, listPathLocal)
            } finally {
                // Closing again is harmless for these file streams and covers the paths where an
                // exception skipped the earlier closes.
                input?.close()
                output?.close()
            }
        } else {
            listPathLocal.add(outputFile.path)
            percent += percentDownload
            updateProgress(percent)
            checkDownload(++count, listPathLocal)
        }
        Log.d("HHHHHHHHHHHHH", "percent = $percent")
    }

    /**
     * Acts only when countItem reaches the queue size, that is, on the last report. After 300 ms
     * on the main thread it hides the progress view, empties the queue, and reloads the local
     * page. listPathSuccess is the same list as listPathLocal, so readLocalSticker must run before
     * the two clears, and count and percent are reset for the next batch.
     */
    private fun checkDownload(countItem: Int, listPathSuccess: ArrayList<String>) {
        if (countItem == mListSaveImage.size) {
            updateProgress(100)
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                activity.runOnUiThread {
                    activity.findViewById<LinearLayout>(R.id.progressDownloadItem).visibility = View.GONE
                    mListSaveImage.clear()
                    checkShowListSave()
                    mStickerSaveAdapter?.notifyDataSetChanged()
                    updateProgress(0)
                    readLocalSticker(listPathSuccess)
                    listPathSuccess.clear()
                    listPathLocal.clear()
                    count = 0
                    percent = 0
                }

            }, 300)
        }
    }

    @SuppressLint("ResourceAsColor", "SetTextI18n")
    private fun updateProgress(percent: Int) {
        activity.findViewById<ProgressBar>(R.id.archiveProgressDiscover).setPercentage(percent)
        activity.findViewById<TextView>(R.id.tvSaveProjectProgressDiscover).setTextColor(Color.parseColor("#FFFFFF"))
        activity.findViewById<TextView>(R.id.tvSaveProjectProgressDiscover).text =
            "$percent " + "%"
    }

    /**
     * Builds the same path that saveUrlGifImage writes, using "/" where that method uses
     * File.separator, which are the same on Android.
     */
    private fun isItemExistsLocal(name: String): Boolean {
        val pathLocal = Constants.pathFolderStickerDiscover + "/" + name
        Log.d("LOC_DP", "pathLocal = $pathLocal")
        return File(pathLocal).exists()
    }
}
