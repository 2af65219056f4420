/*
 * Shows a grid of bubble text stickers fetched from the server and applies the chosen one to the
 * text sticker in the editor. onCreate creates two working folders under the app's files
 * directory, builds a LoadingAndTryNow whose retry repeats the fetch, and then fetches the bubble
 * model; on success initAdapter builds the grid. Selecting an item reads that item's JSON and
 * applies its text settings. It then fetches the font, reusing an already extracted copy or
 * downloading and unzipping a new one, and loads the background and mask bitmaps with Glide.
 * bubbleModel is the shared state every step reads, so it must be fetched before the grid or a
 * click can run.
 */
package g3.version2.text

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import g3.module.pickimage.utils.AppDoAsync
import g3.version2.BaseUI
import g3.version2.text.font.FontDataFactory
import g3.version2.text.font.TextOnDownloadFile
import g3.version2.text.font.TextOnExtractFile
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.support.LoadingAndTryNow
import g3.videoeditor.apdapter.BubbleTextStickerAdapter
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.BubbleModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import lib.mylibutils.OnCustomClickListener

/**
 * Bound to the editor activity; the sticker panel lives inside layoutParent through BaseUI, and
 * item clicks come from the adapter callback set in initAdapter.
 */
class PopupTextBubble(
    val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnItemClickSticker,
    Function0<Unit>, OnCustomClickListener {
    override fun OnItemClick(position: Int) {

    }

    private var bubbleModel: BubbleModel? = null
    private var bubbleTextStickerAdapter: BubbleTextStickerAdapter? = null
    var loadingAndTryNow: LoadingAndTryNow? = null
    private var recyclerViewListBubbleTextSticker: RecyclerView? = null
    val tag = "PopupTextColor"
    var mPathFolderExtract: String = ""

    /**
     * Built during construction with mainEditorActivity!!, so a null activity fails as soon as the
     * popup is created, even though the parameter is nullable.
     */
    private val mNetworkConnectivity: NetworkConnectivity = NetworkConnectivity(
        AppExecutors(),
        mainEditorActivity!!
    )

    var mPathFolderDownload: String = ""

    override fun invoke() {

    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {

    }

    /**
     * Folder paths are set before any fetch so downloadFont can build its paths from them; the
     * apply buttons are hidden because choosing an item applies it at once.
     */
    override fun onCreate() {
        btnApplyForAll?.visibility = View.INVISIBLE
        btnApply?.visibility = View.INVISIBLE

        recyclerViewListBubbleTextSticker =
            layout?.findViewById(R.id.recyclerViewListBubbleTextSticker)

        mPathFolderDownload =
            createSaveFolderFontDownload(mainEditorActivity as Activity)

        mPathFolderExtract =
            createSaveFolderStickerExtract(mainEditorActivity as Activity)

        // Must be assigned before the first fetchDataFromUrl call, which dereferences it with !!;
        // its retry action repeats the same fetch-then-build sequence.
        loadingAndTryNow = LoadingAndTryNow(
            mainEditorActivity!!,
            layout!!,
            null
        ) {
            fetchDataFromUrl {
                initAdapter()
            }
        }

        fetchDataFromUrl {
            initAdapter()
        }
    }

    override fun fillData() {

    }

    override fun show() {
        fillData()
        super.show()
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    fun initAdapter() {
        // Square cells sized from the screen width, e.g. a 1080 px wide screen gives (1080 *
        // 0.15277778).toInt() = 165 px; bubbleModel!! means this only works after a successful
        // fetch.
        val width = (AppUtil.getWidthScreen(mainEditorActivity as Activity) * 0.15277778f).toInt()
        bubbleTextStickerAdapter =
            BubbleTextStickerAdapter(mainEditorActivity as Activity, bubbleModel!!, width, width) {
                onItemClick(it)
            }
        // Five columns per row, matching the cell width of about one sixth of the screen.
        recyclerViewListBubbleTextSticker?.layoutManager =
            GridLayoutManager(mainEditorActivity, 5)
        recyclerViewListBubbleTextSticker?.adapter = bubbleTextStickerAdapter
    }


    private fun updateWidthHeight(view: View, widthItem: Int, heightView: Int) {
        val viewItem = view.findViewById<FrameLayout>(videotogif.gifconverter.R.id.rootView)
        viewItem.layoutParams.width = widthItem
        viewItem.layoutParams.height = heightView
        viewItem.invalidate()
        viewItem.requestLayout()
    }

    /**
     * Shows the loading state, stores the fetched model and runs the callback before marking the
     * load done; on error the load is marked failed so the retry view can call this again.
     */
    private fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        loadingAndTryNow!!.startLoad()
        mainEditorActivity?.apiFactory?.getBubble({
            bubbleModel = it
            onFetchSuccess()
            loadingAndTryNow!!.loadDone()
        }, {
            loadingAndTryNow!!.loadFail()
        })
    }

    /**
     * Folder for downloaded font archives; the mkdirs result is not checked and the path is
     * returned either way.
     */
    private fun createSaveFolderFontDownload(mAct: Activity): String {
        val fileDownload =
            File(mAct.filesDir, "TEXT_BUBBLE")
        if (!fileDownload.exists()) {
            fileDownload.mkdirs()
        }
        return fileDownload.absolutePath
    }

    /**
     * Folder the font archives are unzipped into, grouped by item position by downloadFont.
     */
    private fun createSaveFolderStickerExtract(mAct: Activity): String {
        val fileExtract =
            File(mAct.filesDir, "UN_ZIP_TEXT_BUBBLE")
        if (!fileExtract.exists()) {
            fileExtract.mkdirs()
        }
        return fileExtract.absolutePath
    }

    /**
     * Position 0 removes the bubble with no network work; any other position starts the JSON, font
     * and bitmap loading and shows the loading overlay.
     */
    fun onItemClick(position: Int) {
        if (position == 0) {
            mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain)!!.controllerTextSticker.noneBubble()
            mainEditorActivity?.refreshDraw()
            return
        }

        // Hidden again by the font success or failure callbacks, or by the JSON read failure
        // callback at the end of this method.
        mainEditorActivity?.showLoading(true)

        val linkDownloadBgBubble = APIFactory.getLinkDownloadBgBubble(bubbleModel!!, position)
        val linkDownloadMaskBubble = APIFactory.getLinkDownloadMaskBubble(bubbleModel!!, position)

        var bitmapBubble: Bitmap? = null
        var bitmapMask: Bitmap? = null

        val disposable = CompositeDisposable()
        // Path of the item's JSON, made by concatenating folderFrame, the position, a slash and
        // nameJson.
        val path = bubbleModel!!.folderFrame + position + "/${bubbleModel!!.nameJson}"
        val fontDataFactory = FontDataFactory()
        fontDataFactory.readBubble(disposable, bubbleModel!!.start_link.toString(), path, {
            mainEditorActivity?.findViewById<CustomViewMain>(R.id.customViewMain)?.let { main ->
                main.controllerTextSticker?.setTextJson(it)
            }

            // get type face
            it.font!!.split(".")
            // Only the part before the first dot is kept, e.g. a font value "Roboto.ttf" gives
            // "Roboto", which is used both for the download link and as the folder name.
            val arrFontName = it.font!!.split(".")
            val linkDownloadLinkFont = APIFactory.getLinkDownloadLinkFont(bubbleModel!!, arrFontName[0])
            // check has font before.

            downloadFont(linkDownloadLinkFont, arrFontName[0], position, { _pathFont: String ->

                val getOnlyOnePathFont = File(_pathFont).listFiles()?.get(0)?.path
                // The font file is taken to be the first entry listed in the extracted folder; if
                // the path is not a readable folder, listFiles returns null and no typeface is
                // set.
                if (getOnlyOnePathFont != null && getOnlyOnePathFont.length > 0) {
                    mainEditorActivity?.findViewById<CustomViewMain>(R.id.customViewMain)?.let {
                        it.controllerTextSticker?.setTypeFace(getOnlyOnePathFont)
                    }
                }
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                mainEditorActivity?.hideLoading()
            }) {
                mainEditorActivity?.hideLoading()
            }

            // get bubble
            mainEditorActivity?.runOnUiThread {

                // Both Glide callbacks write into the captured bitmapBubble and bitmapMask and
                // then call this, so the bubble is applied only by whichever load finishes second;
                // if either load fails, the bubble is never set.
                fun onBothReady(linkDownloadBgBubble: String, linkDownloadMaskBubble: String) {
                    if (bitmapBubble != null && bitmapMask != null) {
                        mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain)!!.controllerTextSticker.setBubble(
                            linkDownloadBgBubble,
                            linkDownloadMaskBubble,
                            bitmapBubble!!,
                            bitmapMask!!
                        )
                        mainEditorActivity!!.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                    }
                }

                // Runs inside runOnUiThread because Glide starts requests into a target from the
                // main thread; disk caching stays on while the memory cache is skipped, so repeat
                // picks are read back from disk.
                Glide.with(mainEditorActivity!!).asBitmap().load(linkDownloadBgBubble)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            bitmapBubble = resource
                            onBothReady(linkDownloadBgBubble, linkDownloadMaskBubble)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                Glide.with(mainEditorActivity!!).asBitmap().load(linkDownloadMaskBubble)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            bitmapMask = resource
                            onBothReady(
                                linkDownloadBgBubble,
                                linkDownloadMaskBubble
                            )
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }, {
            mainEditorActivity?.hideLoading()
        })
    }

    /**
     * Reuses an already extracted font when the folder extract/position/name/name exists, e.g.
     * position 2 and name "Roboto" checks UN_ZIP_TEXT_BUBBLE/2/Roboto/Roboto. Otherwise it
     * downloads the zip and unzips it, and it calls onSuccess with a folder path that onItemClick
     * lists to find the font file.
     */
    private fun downloadFont(linkDownloadFull: String, nameFolder: String, position: Int, onSuccess: (String) -> Unit, onFail: () -> Unit) {
        var pathEx = mPathFolderExtract + "/" + position + "/" + "$nameFolder/$nameFolder"

        Log.d("LOC_VP", "linkDownloadFull =${linkDownloadFull}")
        Log.d("LOC_VP", "pathEx =${pathEx}")


        if (File(pathEx).exists()) {
            onSuccess(pathEx)
        } else {
            Log.d("LOC_VP", "continue")
            // Reset to the per-position folder, which is the unzip target rather than the path
            // checked above.
            pathEx = mPathFolderExtract + "/" + position + "/"
            mNetworkConnectivity.checkInternetConnection {
                (mainEditorActivity as Activity).runOnUiThread {
                    if (it) {
                        // The archive is saved in the download folder as nameFolder plus ".zip";
                        // the middle callback is left empty, so only success and failure affect
                        // the flow.
                        TextOnDownloadFile.downloadFileFromServer(linkDownloadFull, mPathFolderDownload, nameFolder, ".zip", {

                            // Unzipping runs off the main thread, and both of its outcomes are
                            // posted back with runOnUiThread before the callers are told.
                            AppDoAsync {
                                TextOnExtractFile({ pathExtractSuccess: String ->
                                    (mainEditorActivity as Activity).runOnUiThread {
                                        onSuccess(pathExtractSuccess)
                                    }
                                }) {
                                    (mainEditorActivity as Activity).runOnUiThread {
                                        Toast.makeText(
                                            mainEditorActivity,
                                            mainEditorActivity?.resources?.getString(
                                                R.string.mg_to_text_load_data_error
                                            ),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        // Calling onFail hides the loading overlay in onItemClick,
                                        // so an extraction error still leaves the editor usable.
                                        onFail()
                                    }
                                }.unzip("$it.zip", pathEx, nameFolder, nameFolder)
                            }

                        }, {

                        }, {
                            Toast.makeText(
                                mainEditorActivity,
                                mainEditorActivity?.resources?.getString(
                                    R.string.mg_to_text_load_data_error
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                            // Download failure ends the same way as an extraction error: an error
                            // toast, then onFail.
                            onFail()
                        })
                    } else {
                        // With no connection nothing is downloaded; a no-internet toast is shown
                        // and onFail hides the loading overlay.
                        Toast.makeText(
                            mainEditorActivity,
                            mainEditorActivity?.resources?.getString(R.string.general_util_no_internet),
                            Toast.LENGTH_SHORT
                        ).show()
                        onFail()
                    }

                }

            }
        }
    }
}
