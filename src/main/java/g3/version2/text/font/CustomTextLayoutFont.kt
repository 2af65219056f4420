/*
 * Shows a panel that lists online fonts not yet installed, and lets the user download and unpack
 * them into app-private storage. The list comes from a cached FontResponseModel in Hawk or from
 * the server through FontDataFactory. A saved counter decides how often the server is asked again.
 * Tapping a row builds a zip URL, downloads it with TextOnDownloadFile, unzips it with
 * TextOnExtractFile, then removes that font from mListFontOnline. createView must run first: it
 * creates the folders, the adapter and the back-button handler that the later steps rely on.
 */
package g3.version2.text.font

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.utils.AppDoAsync
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.util.StickerAppUtils
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class CustomTextLayoutFont @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var fontResponseModel: FontResponseModel? = null

    /**
     * Used before each server call and download, so a missing connection shows a toast instead of
     * starting a request.
     */
    private val mNetworkConnectivity: NetworkConnectivity = NetworkConnectivity(AppExecutors(), context)


    init {
        LayoutInflater.from(context).inflate(R.layout.mg_text_on_layout_font, this, true)
        Hawk.init(context).build()
    }

    /**
     * Keeps folder creation, listener setup and adapter creation to the first createView call;
     * later calls only show the panel and reload data if the list is empty.
     */
    var mIsViewCreated = false

    fun createView(onCloseView: (pathFontShow: String) -> Unit) {
        if (!mIsViewCreated) {
            mIsViewCreated = true
            // The context must be an Activity; these casts and the runOnUiThread calls below throw
            // otherwise.
            mPathFolderDownload = createSaveFolderFontDownload(context as Activity)
            mPathFolderExtract = createSaveFolderStickerExtract(context as Activity)
            findViewById<RelativeLayout>(R.id.toFontLayoutRoot).visibility = View.VISIBLE
            // An empty listener makes the root clickable, so touches on the panel are consumed and
            // do not reach views underneath it.
            findViewById<RelativeLayout>(R.id.toFontLayoutRoot).setOnClickListener { }
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.toFontLayoutBtnBack),
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View, event: MotionEvent) {
                        hideViewFont()
                        // Passes the relative folder name constant, not the absolute path built in
                        // mPathFolderExtract.
                        onCloseView.invoke(INTERNAL_FONT_FOLDER_UNZIP)
                    }
                })
            initAdapter()
            checkGetData()
        } else {
            //recall layout when init view success
            recallLayoutFontViewWhenInitSuccess()
        }

    }

    private fun recallLayoutFontViewWhenInitSuccess() {
        findViewById<RelativeLayout>(R.id.toFontLayoutRoot).visibility = View.VISIBLE
        checkGetData()
    }

    fun checkViewVisible(): Boolean {
        return findViewById<RelativeLayout>(R.id.toFontLayoutRoot).visibility == View.VISIBLE
    }

    fun hideViewFont() {
        findViewById<RelativeLayout>(R.id.toFontLayoutRoot).visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any font-list request still in flight, so its callbacks do not touch views after
        // detach.
        mCompositeDisposable.clear()
    }


    val BASE_URL_FONT = g3.videoeditor.AppConst.SERVER + "storage.example/v0/b/app-storage/o/"
    val URL_FONT_ONLINE: String
    val BASE_URL_FONT_ZIP = g3.videoeditor.AppConst.SERVER + "cdn.example/Fonts/"

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance. It maps a cover URL to
         * its row's progress bar, which the download progress callback looks up.
         */
        val managerDownload = HashMap<String, CircleProgressBar>()
        val INTERNAL_FONT_FOLDER_ZIP = "/INTERNAL_FONT_FOLDER_ZIP/"
        val INTERNAL_FONT_FOLDER_UNZIP = "/INTERNAL_FONT_FOLDER_UNZIP/"
    }

    var urlFont = "font.json"
    val URL_FONT_ONLINE_ZIP = ".zip"

    var mListFontOnline = arrayListOf<FontItemModel>()

    var mPathFolderDownload = ""
    var isDownloadFile = false
    var mPathFolderExtract = ""


    var mFontOnlineAdapter: FontOnlineAdapter? = null

    private val mCompositeDisposable = CompositeDisposable()


    /**
     * Property initializers and init blocks run in source order, so urlFont is already set here;
     * moving this block above urlFont would read it before assignment.
     */
    init {
        URL_FONT_ONLINE = APIFactory(context).getFullUrl(urlFont)
    }

    private fun initAdapter() {
        mFontOnlineAdapter = FontOnlineAdapter(mListFontOnline) { itemFont, position, circleProgress, urlCover ->
            val linkDownloadFull = BASE_URL_FONT_ZIP + itemFont.nameZip + URL_FONT_ONLINE_ZIP
            downloadFont(linkDownloadFull, itemFont.nameZip, position, itemFont, circleProgress, urlCover)
        }
        findViewById<RecyclerView>(R.id.toFontRv).adapter = mFontOnlineAdapter
    }

    private fun createSaveFolderFontDownload(mAct: Activity): String {
        val fontFileDownload = File(mAct.filesDir, INTERNAL_FONT_FOLDER_ZIP)
        if (!fontFileDownload.exists()) {
            fontFileDownload.mkdirs()
        }
        return fontFileDownload.absolutePath
    }

    private fun createSaveFolderStickerExtract(mAct: Activity): String {
        val fontFileDownload = File(mAct.filesDir, INTERNAL_FONT_FOLDER_UNZIP)
        if (!fontFileDownload.exists()) {
            fontFileDownload.mkdirs()
        }
        return fontFileDownload.absolutePath
    }

    private fun checkFolderDownloaded(nameFolder: String): Boolean {
        // A font counts as installed once filesDir/INTERNAL_FONT_FOLDER_UNZIP/<nameZip> exists;
        // the contents are not checked.
        val fontFileDownload = File(context.filesDir, INTERNAL_FONT_FOLDER_UNZIP + nameFolder)
        return fontFileDownload.exists()
    }

    private fun checkGetData() {
        // Only loads when nothing is listed yet, so reopening the panel with fonts already shown
        // makes no request.
        if (mListFontOnline.isEmpty()) {
            getDataFromServerOrHawk()
        }
    }

    /**
     * Cached data, if present, is shown at once. The server is asked only when the counter is 0 or
     * no cache exists. With a cache, counts 1 to 8 are stepped to 2 to 9, and at 9 the sum reaches
     * 10 and the counter resets to 0. The next call then fetches, so the cache is refreshed once
     * every ten loads.
     */
    private fun getDataFromServerOrHawk() {
        val countLoad = Hawk.get<Int>("HAWK_KEY_COUNT_LOAD_DATA_FONT", 0)
        val dataDone = Hawk.get<FontResponseModel?>("HAWK_CACHE_DATA_FONT", null)
        if (dataDone != null) {
            fontResponseModel = dataDone
            readDataFont(dataDone)
        }
        if ((countLoad != null && countLoad == 0) || dataDone == null) {
            mNetworkConnectivity.checkInternetConnection { isConnect ->
                (context as Activity).runOnUiThread {
                    if (isConnect) {
                        getDataFromServer()
                        // After a fetch starts the counter becomes countLoad + 1; from 0 that is
                        // 1, which begins the skip cycle on later loads.
                        Hawk.put("HAWK_KEY_COUNT_LOAD_DATA_FONT", countLoad + 1)
                    } else {
                        // The no-internet toast only appears when nothing is listed; otherwise the
                        // cached list stays on screen silently.
                        if (mListFontOnline.isEmpty()) {
                            Toast.makeText(context, context.resources.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            }
        } else {
            if (countLoad + 1 >= 10) {
                Hawk.put("HAWK_KEY_COUNT_LOAD_DATA_FONT", 0)
            } else {
                Hawk.put("HAWK_KEY_COUNT_LOAD_DATA_FONT", countLoad + 1)
            }
        }
    }

    private fun getDataFromServer() {
        if (mListFontOnline.isEmpty()) {
            // The loading overlay is only shown for an empty list, so a cached list is not covered
            // while refreshing.
            StickerAppUtils().fadeInView(findViewById<RelativeLayout>(R.id.toFontLayoutLoading))
        }
        val compositeDisposable = mCompositeDisposable
        FontDataFactory().getDataFont(compositeDisposable, BASE_URL_FONT, URL_FONT_ONLINE, { data ->
            //done
            fontResponseModel = data
            Log.d("LOC_VP", "urlCover=" + data.arrayFont)
            // New data always replaces the cache, but it is only shown when the list is empty. If
            // cached fonts are already on screen, the new data appears on a later load.
            Hawk.put("HAWK_CACHE_DATA_FONT", data)
            if (mListFontOnline.isEmpty()) {
                readDataFont(data)
            }
        }, { error ->
            //fail
            Log.d("LOC_VP", "urlCover=" + error)
            if (mListFontOnline.isEmpty()) {
                StickerAppUtils().fadeOutView(findViewById<RelativeLayout>(R.id.toFontLayoutLoading))
            }
        })
    }

    private fun readDataFont(data: FontResponseModel) {
        // Keeps only fonts whose extract folder does not exist yet, so the list holds only fonts
        // that can still be downloaded.
        FontDataFactory().readDataFont(data) {
            val fontCannotShow = arrayListOf<FontItemModel>()
            it.forEach {
                if (!checkFolderDownloaded(it.nameZip)) {
                    fontCannotShow.add(it)
                }
            }
            Log.d("LOC_VP", "urlCover=" + data.arrayFont)
            mListFontOnline.clear()
            mListFontOnline.addAll(fontCannotShow)
            // Both callers assign fontResponseModel before calling this method, so it is set when
            // this line runs.
            mFontOnlineAdapter?.setData(fontResponseModel!!)
            mFontOnlineAdapter?.notifyDataSetChanged()
            checkViewNoData()
            StickerAppUtils().fadeOutView(findViewById<RelativeLayout>(R.id.toFontLayoutLoading))
        }
    }

    private fun checkViewNoData() {
        if (mListFontOnline.isEmpty()) {
            findViewById<LinearLayout>(R.id.toFontLayoutNoData).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.toFontLayoutNoData).visibility = View.GONE
        }
    }

    private fun downloadFont(linkDownloadFull: String, nameFolder: String, position: Int, itemFont: FontItemModel, circleProgress: CircleProgressBar, urlCover: String) {
        // The row is marked as started and redrawn before the download begins, so the adapter can
        // show its progress state.
        mNetworkConnectivity.checkInternetConnection { connectSuccess ->
            (context as Activity).runOnUiThread {
                if (connectSuccess) {
                    itemFont.isStartDownload = true
                    mFontOnlineAdapter?.notify(position)
                    // The success callback returns the saved path without the extension, which is
                    // why ".zip" is appended for unzip below.
                    TextOnDownloadFile.downloadFileFromServer(linkDownloadFull, mPathFolderDownload, nameFolder, ".zip", { folderPath ->
                        AppDoAsync {
                            TextOnExtractFile({ pathExtract ->
                                (context as Activity).runOnUiThread {
                                    // The index is looked up again by nameZip, because other fonts
                                    // may have been removed since the tap. If the font is no
                                    // longer present, indexOfFirst gives -1 and removeAt fails
                                    // inside the catch.
                                    processWhenExtractFontSuccess(mListFontOnline.indexOfFirst { it.nameZip == itemFont.nameZip })
                                }
                            }, {
                                (context as Activity).runOnUiThread {
                                    Toast.makeText(context, context.resources.getString(R.string.mg_to_text_load_data_error), Toast.LENGTH_SHORT).show()
                                }
                            }).unzip(folderPath + ".zip", mPathFolderExtract, nameFolder, nameFolder)
                        }
                    }, { progress ->
                        if (managerDownload.size > 0) {
                            // The bar is found by cover URL rather than by position, and only
                            // updated while attached, so a recycled or scrolled-off row is
                            // skipped.
                            if (managerDownload.containsKey(urlCover)) {
                                val bar: CircleProgressBar = managerDownload.get(urlCover) as CircleProgressBar
                                if (bar.isAttachedToWindow) {
                                    bar.setProgress(progress)
                                }
                            }
                        }
                        // isDownloaded is set when progress reaches 100, before unzip finishes;
                        // the row is removed only in processWhenExtractFontSuccess.
                        if (progress >= 100) {
                            itemFont.isDownloaded = true
                            mFontOnlineAdapter?.notifyDataSetChanged()
                        }
                    }, {
                        Toast.makeText(context, context.resources.getString(R.string.mg_to_text_load_data_error), Toast.LENGTH_SHORT).show()
                    })
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * position is the font's current index in the list. Removing it keeps the list limited
     * to fonts not yet extracted. Any exception here is swallowed.
     */
    internal fun processWhenExtractFontSuccess(position: Int) {
        try {
            mListFontOnline.removeAt(position)
            mFontOnlineAdapter?.notifyDataSetChanged()
            Toast.makeText(context, context.resources.getString(R.string.download_success), Toast.LENGTH_SHORT).show()
            checkViewNoData()
        } catch (e: Exception) {
        }
    }

}
