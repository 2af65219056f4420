/*
 * Loads sticker catalogues from a storage bucket and builds download links for their items. At
 * construction it ensures Hawk is ready, builds the catalogue path and creates one Retrofit
 * service. Each fetch first delivers any copy cached in Hawk. It then always calls the network,
 * and that response only refreshes the cache when a cached copy was already shown. The companion
 * joins a catalogue's startUrl and rootFolder with an item's folder to form file links.
 */
package g3.videov2.module.uihome.retrofit.remote

import android.annotation.SuppressLint
import android.content.Context

import com.orhanobut.hawk.Hawk

import g3.videov2.module.uihome.entities.ItemStickerHomeModel
import g3.videov2.module.uihome.entities.StickerHomeModel
import g3.videov2.module.uihome.retrofit.api.DiscoverAppDataClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class DiscorverGifAPI(private val context: Context) {

    val tag = "APIFactory"
    var KEY_COUNT = "KEY_COUNT"
    val baseUrlApi = g3.videoeditor.AppConst.SERVER + "firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/"
    val tokenAPI = "?alt=media&token=YOUR_DOWNLOAD_TOKEN"

    val folderAPI = "API%2F"
    val MAX_COUNT = 10
    val pathSeparator = "%2Fv1.0%2F"
    var urlSticker = "sticker.json"
    var urlStickerLibrary = "library_sticker.json"

    private val compositeDisposable = CompositeDisposable()
    /**
     * This initializer reads baseUrlApi, so that property must stay declared above it.
     */
    private val apiService = DiscoverAppDataClient.getClient(baseUrlApi)

    /**
     * Hawk must be built before getListSticker calls Hawk.contains. Running this block after the
     * property initializers makes urlSticker expand exactly once.
     */
    init {
        if (!Hawk.isBuilt()) {
            Hawk.init(context).build()
        }
        urlSticker = getFullUrlDiscover(urlSticker)
    }

    /**
     * For package "a.b" and "sticker.json" the result is "API%2Fa.b%2Fv1.0%2Fsticker.json"
     * followed by tokenAPI. Retrofit resolves this relative path against baseUrlApi.
     */
    private fun getFullUrlDiscover(nameFileUrl: String): String {
        return folderAPI+context.packageName+pathSeparator+nameFileUrl+tokenAPI
    }

    fun getListSticker(onLoadDataSuccess: ((StickerHomeModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        getListSticker(urlSticker, onLoadDataSuccess, onLoadDataFail)
    }

    fun getListLibrarySticker(onLoadDataSuccess: ((StickerHomeModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        getListSticker(getFullUrlDiscover(urlStickerLibrary), onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * The cache key is "home" plus the path. A network failure still calls onLoadDataFail even
     * when a cached copy was already delivered, so both callbacks can fire.
     */
    private fun getListSticker(url: String, onLoadDataSuccess: ((StickerHomeModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        // True means nothing has been delivered yet, so the network result must be passed on.
        var isCancelCallback = true

        if (Hawk.contains("home"+url)) {
            val dataResponseModel = Hawk.get<StickerHomeModel>("home"+url)
            dataResponseModel?.let {
                onLoadDataSuccess.invoke(dataResponseModel)
                isCancelCallback = false
            }
        }

        compositeDisposable.add(apiService.getSticker(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data: StickerHomeModel ->
                // deliver only if no cached copy was shown; the cache is always refreshed
                if (isCancelCallback) {
                    onLoadDataSuccess.invoke(data)
                }
                // The cache is written after delivery, so the next call for this path shows this
                // data at once.
                Hawk.put("home"+url, data)
            },{ _: Throwable? ->
                onLoadDataFail.invoke()
            })
        )
    }

    companion object {

        /**
         * With startUrl "S", rootFolder "R", folder "F" and position 3, the link is "SRF/3.zip".
         */
        fun getLinkDownloadStickerZip(stickerModel : StickerHomeModel, itemStickerModel : ItemStickerHomeModel, position : Int) : String {
            return stickerModel.startUrl+ stickerModel.rootFolder+ itemStickerModel.folder +"/"+ position+".zip"
        }

        fun getLinkDownloadStickerCover(stickerModel : StickerHomeModel, itemStickerModel : ItemStickerHomeModel, position : Int) : String {
            // The cover segment sits between the folder and the file, as in "SRF/C/3.gif".
            return stickerModel.startUrl+ stickerModel.rootFolder+ itemStickerModel.folder +"/"+ itemStickerModel.cover +"/"+ position+".gif"
        }

        fun getLinkDownloadLibrarySticker(stickerModel : StickerHomeModel, itemStickerModel : ItemStickerHomeModel, position : Int) : String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".gif"
        }

        fun getLinkDownloadLibraryStickerImage(stickerModel : StickerHomeModel, itemStickerModel : ItemStickerHomeModel, position : Int) : String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".png"
        }

        fun getLinkIconSticker (stickerModel : StickerHomeModel, itemStickerModel : ItemStickerHomeModel, name: String) : String {
            return stickerModel.startUrl+ stickerModel.rootFolder+ itemStickerModel.folder +"/"+ name
        }
    }
}
