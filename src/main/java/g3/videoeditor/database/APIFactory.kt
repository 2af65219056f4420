package g3.videoeditor.database

import android.content.Context
import android.util.Log

import com.orhanobut.hawk.Hawk

import g3.version2.effects.entities.EffectData
import g3.version2.effects.entities.ItemDataEffect
import g3.version2.photos.transition.entities.ListDefault
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.text.entities.ListDatumTemplate
import g3.version2.text.entities.TextStyle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import mylibsutil.util.UtilLib

/**
 * Loads the JSON catalogues for each resource type from Firebase Storage, with a Hawk-backed cache
 * per url. The companion object builds download links for single items from the fields of those
 * catalogues.
 */
class APIFactory(private val context: Context) {

    val tag: String = "APIFactory"
    val baseUrlApi: String =
        g3.videoeditor.AppConst.SERVER + "firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/"
    val tokenAPI: String = "?alt=media&token=YOUR_TOKEN"
    val tokenAPIHomeApp: String =
        "?alt=media&token=YOUR_HOME_APP_TOKEN"
    val folderAPI: String = "API%2F"
    val pathSeparator: String = "%2Fv1.0%2F"
    /**
     * The number of calls answered from cache before a background refresh is forced.
     */
    val MAX_COUNT = 10

    /**
     * Suffix that separates a url's counter key from its cache key.
     */
    var KEY_COUNT = "KEY_COUNT"

    var urlMusic = "music.json"
    var urlSticker = "sticker.json"
    var urlStickerLibrary = "library_sticker.json"
    var urlSky = "sky.json"
    var urlPreset = "preset.json"
    var urlLibraryExposure = "library_exposure.json"
    var urlExposure = "exposure.json"
    var urlPresetLibrary = "photo_filter_v2.json"
    var urlBackgroundLibrary = "background_video.json"
    var urlTransitionLibrary = "transition_data.json"
    var urlTransitionLibraryTest = "transition_data.json"
    var urlOverlayLibrary = "overlay.json"
    var urlTextStyleLibrary = "text_style.json"
    var urlBubble = "text_bubble.json"
    var urlEffectData = "effect_data.json"
    var urlMusicLibrary = "library_music.json"
    var urlMusicEffectLibrary = "library_sound_effect.json"
    var urlFrame = "frame.json"
    var urlDispersion = "dispersion.json"
    var urlTopApp: String = "AllApp%2Flist_more_app_v2.json"
    var urlHomeApp: String = "giftovideo.giftomp4%2Fhome_gif.json"
    val urlTitleDiscoverGif = "library_sticker.json"

    private val compositeDisposable = CompositeDisposable()
    /**
     * Built once from baseUrlApi; every relative path in this class is resolved against it.
     */
    private val apiService: APIInterface = APIClient.getClient(baseUrlApi)

    /**
     * Field initialisers have already run, so the url fields still hold bare file names here. Hawk
     * has to be built before the first get or put, and the guard keeps a second factory from
     * rebuilding a store that already exists.
     */
    init {
        if (!Hawk.isBuilt()) // nếu chưa inial
        {
            Hawk.init(context).build()
        }
        // Only these fields are turned into full paths once, here. The bubble, effect, music
        // library, sound effect, frame, dispersion and transition names stay bare and are passed
        // through getFullUrl on every call.
        urlMusic = getFullUrl(urlMusic)
        urlSticker = getFullUrl(urlSticker)
        urlSky = getFullUrl(urlSky)
        urlExposure = getFullUrl(urlExposure)
        urlLibraryExposure = getFullUrl(urlLibraryExposure)
        urlPreset = getFullUrl(urlPreset)
        urlBackgroundLibrary = getFullUrl(urlBackgroundLibrary)
        urlPresetLibrary = getFullUrl(urlPresetLibrary)
        urlOverlayLibrary = getFullUrl(urlOverlayLibrary)
        urlTextStyleLibrary = getFullUrl(urlTextStyleLibrary)
    }

    /**
     * Has no package segment, so every app package that uses this factory reads the same file.
     */
    fun getLinkTopApp(): String {
        return folderAPI + urlTopApp + tokenAPI
    }

    /**
     * Uses a different token from every other link.
     */
    fun getLinkHomeApp(): String {
        return folderAPI + urlHomeApp + tokenAPIHomeApp
    }

    /**
     * Example with package "com.example.app" and "music.json":
     * "API%2Fcom.example.app%2Fv1.0%2Fmusic.json?alt=media&token=…". The result is relative to
     * baseUrlApi. It is also the cache key, so a change of package, version segment or token
     * starts a new cache and a new counter.
     */
    fun getFullUrl(nameFileUrl: String): String {
        return folderAPI + context.packageName + pathSeparator + nameFileUrl + tokenAPI
    }

    /**
     * Reads urlExposure, which init has already expanded to a full path.
     */
    fun getListExposure(onLoadDataSuccess: (exposureModel: ExposureModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListExposure(urlExposure, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Shared loader for exposure data, and the cache pattern every loader here repeats. The value
     * is stored in Hawk under the full url, and a call counter is stored under md5(url +
     * KEY_COUNT). Each call adds one to the counter. On a cache hit the cached value goes to
     * onLoadDataSuccess at once. The network is used only on a miss or once the counter reaches
     * MAX_COUNT.
     */
    private fun getListExposure(
        url: String,
        onLoadDataSuccess: (exposureModel: ExposureModel) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        // Counter key example: for url
        // "API%2Fcom.example.app%2Fv1.0%2Fexposure.json?alt=media&token=T", the key is md5 of that
        // string followed by "KEY_COUNT". This keeps the counter from ever colliding with the
        // cached value stored under the bare url.
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        // A missing counter reads as 0, so the first call ever sees count 1.
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = $count")
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            // If the key exists but reads back as null, this counts as a miss: the network result
            // is delivered and the counter behaves as if nothing were cached.
            val exposureModel = Hawk.get<ExposureModel>(url)
            if (exposureModel != null) {
                // The cached value is delivered synchronously on the caller's thread. Network
                // results arrive later on the main thread, so callers can see either.
                onLoadDataSuccess(exposureModel)
                isCancelCallback = false
                // Worked example with MAX_COUNT = 10 and a warm cache: calls that bring the
                // counter to 1 through 9 return here with no request. The call that brings it to
                // 10 still delivers the cached value, then goes on to a background refresh. A
                // successful refresh puts the counter back to 0.
                if (count < MAX_COUNT) {
                    return
                }
            }
        }
        // The request runs on the io scheduler and its callbacks on the main thread. The
        // subscription is kept in compositeDisposable so all requests from this factory can be
        // disposed together.
        compositeDisposable.add(
            apiService.getExposure(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ exposureModel ->
                    if (isCancelCallback) {
                        // Runs only when nothing was delivered from cache, so a caller never gets
                        // two successes from one call. After a cache hit the network result only
                        // replaces the stored copy and shows up on a later call.
                        onLoadDataSuccess(exposureModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, exposureModel)
                    // The counter is reset only on success. If the refresh fails, the counter
                    // stays at MAX_COUNT or above, so every later call fetches again until one
                    // succeeds. On a cache-hit refresh that fails, onLoadDataFail is not called,
                    // since onLoadDataSuccess already ran for the same call.
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )

    }

    /**
     * Same cache-and-count pattern as getListExposure. Its key is the library exposure url, so it
     * has its own cache and counter.
     */
    fun getListLibraryExposure(onLoadDataSuccess: (libraryexposureModel: ExposureModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListLibraryExposure(urlLibraryExposure, onLoadDataSuccess, onLoadDataFail)
    }

    private fun getListLibraryExposure(
        url: String,
        onLoadDataSuccess: (libraryexposureModel: ExposureModel) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val exposureModel = Hawk.get<ExposureModel>(url)
            if (exposureModel != null) {
                onLoadDataSuccess(exposureModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }
        compositeDisposable.add(
            apiService.getLibraryExposure(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ exposureModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(exposureModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, exposureModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )

    }

    /**
     * Reads urlPreset, which init has already expanded.
     */
    fun getListPreset(onLoadDataSuccess: (presetModel: PresetModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListPreset(urlPreset, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Same pattern as getListExposure, with a PresetModel cached under the preset url.
     */
    private fun getListPreset(
        url: String,
        onLoadDataSuccess: (presetModel: PresetModel) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = $count")
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val presetModel = Hawk.get<PresetModel>(url)
            if (presetModel != null) {
                onLoadDataSuccess(presetModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        compositeDisposable.add(
            apiService.getPreset(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ presetModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(presetModel)
                    }

                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, presetModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Reads urlSky, which init has already expanded.
     */
    fun getListSky(onLoadDataSuccess: (skyModel: SkyModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListSky(urlSky, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Same pattern as getListExposure, with a SkyModel cached under the sky url.
     */
    private fun getListSky(
        url: String,
        onLoadDataSuccess: (skyModel: SkyModel) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = $count")
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val skyModel = Hawk.get<SkyModel>(url)
            if (skyModel != null) {
                onLoadDataSuccess(skyModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        compositeDisposable.add(
            apiService.getSky(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ skyModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(skyModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, skyModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Reads urlSticker, which init has already expanded.
     */
    fun getListSticker(onLoadDataSuccess: (stickerModel: StickerModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListSticker(urlSticker, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Uses the sticker loader, so the library list is parsed as StickerModel and cached under its
     * own full url, separate from the plain sticker list.
     */
    fun getListLibrarySticker(onLoadDataSuccess: (stickerModel: StickerModel) -> Unit, onLoadDataFail: () -> Unit) {
        if (!urlStickerLibrary.startsWith(folderAPI)) urlStickerLibrary = getFullUrl(urlStickerLibrary)
        getListSticker(urlStickerLibrary, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Same pattern as getListExposure. Both sticker entry points pass through here and differ only
     * by url, so by cache key and counter too.
     */
    private fun getListSticker(
        url: String,
        onLoadDataSuccess: (stickerModel: StickerModel) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = $count")
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val stickerModel = Hawk.get<StickerModel>(url)
            if (stickerModel != null) {
                onLoadDataSuccess(stickerModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        compositeDisposable.add(
            apiService.getSticker(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ stickerModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(stickerModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, stickerModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Same pattern as getListExposure, inlined, using urlMusic as both request path and cache key.
     */
    fun getListMusic(onLoadDataSuccess: (musicModel: MusicModel) -> Unit, onLoadDataFail: () -> Unit) {
        val key = UtilLib.getInstance().md5(urlMusic + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(urlMusic)) {
            val musicModel = Hawk.get<MusicModel>(urlMusic)
            if (musicModel != null) {
                onLoadDataSuccess(musicModel)
                isCancelCallback = false

                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        compositeDisposable.add(
            apiService.getMusic(urlMusic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ musicModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(musicModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(urlMusic, musicModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Same pattern, inlined, with urlBackgroundLibrary, which init has already expanded.
     */
    fun getLibraryBackground(
        onLoadDataSuccess: (backgroundModel: BackgroundModel) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        val key: String = UtilLib.getInstance().md5(urlBackgroundLibrary + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)

        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(urlBackgroundLibrary)) {
            val backgroundModel = Hawk.get<BackgroundModel>(urlBackgroundLibrary)
            if (backgroundModel != null) {
                onLoadDataSuccess(backgroundModel)
                isCancelCallback = false

                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        compositeDisposable.add(
            apiService.getBackgroundLibrary(urlBackgroundLibrary)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ backgroundModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(backgroundModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(urlBackgroundLibrary, backgroundModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Same pattern, but the full url is built on each call.
     */
    fun getLibraryTransition(
        onLoadDataSuccess: (transitionsData: TransitionsData) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        var urlData: String = getFullUrl(urlTransitionLibraryTest)

        urlData = getFullUrl(urlTransitionLibrary)

        val key = UtilLib.getInstance().md5(urlData + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)

        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(urlData)) {
            val transitionsData = Hawk.get<TransitionsData>(urlData)

            if (transitionsData != null) {
                onLoadDataSuccess(transitionsData)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        // listTrending!! throws when the list is null. RxJava 2 passes an exception thrown in the
        // success consumer to the error consumer, so onLoadDataFail runs (unless the cache already
        // answered) and nothing is cached or reset.
        compositeDisposable.add(
            apiService.getTransitionLibrary(urlData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ transitionsData ->
                    var trending = transitionsData!!.listTrending!!;
                    Log.d("LOC_VP_DATA", "size=" + trending.size)

                    if (isCancelCallback) {
                        onLoadDataSuccess(transitionsData)
                    }
                    Hawk.put(urlData, transitionsData)
                    Hawk.put(key, 0)
                }, { throwable ->
                    if (isCancelCallback) onLoadDataFail()
                    Log.d("LOC_VP_DATA", "err=" + throwable)
                })
        )
    }

    /**
     * Same pattern, with urlTextStyleLibrary, which init has already expanded.
     */
    fun getLibraryTextStyle(onLoadDataSuccess: (textStyle: TextStyle) -> Unit, onLoadDataFail: () -> Unit) {
        val urlStyle = urlTextStyleLibrary
        val key = UtilLib.getInstance().md5(urlStyle + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        Log.d("LOC_VP_S", "data, it=" + urlTextStyleLibrary)
        var isCancelCallback = true
        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(urlStyle)) {
            val textStyle = Hawk.get<TextStyle>(urlStyle)
            if (textStyle != null) {
                onLoadDataSuccess(textStyle)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        // listData!! throws on a null list. That ends in onLoadDataFail (unless the cache already
        // answered) with no cache write and no counter reset.
        compositeDisposable.add(
            apiService.getTextStyleLibrary(urlStyle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ textStyle ->
                    var lisData = textStyle!!.listData!!;
                    Log.d("LOC_VP_S", "data, it=" + lisData.size)
                    if (isCancelCallback) {
                        onLoadDataSuccess(textStyle)
                    }
                    Hawk.put(urlStyle, textStyle)
                    Hawk.put(key, 0)
                }, { throwable ->
                    Log.d("LOC_VP_S", "data, er=" + throwable)
                    if (isCancelCallback) onLoadDataFail()
                })
        )
    }

    /**
     * Same pattern, with urlPresetLibrary, which init has already expanded.
     */
    fun getLibraryPreset(
        onLoadDataSuccess: (presetLibraryModel: PresetLibraryModel) -> Unit,
        onLoadDataFail: () -> Unit
    ) {
        val key = UtilLib.getInstance().md5(urlPresetLibrary + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)

        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(urlPresetLibrary)) {
            val presetLibraryModel = Hawk.get<PresetLibraryModel>(urlPresetLibrary)
            if (presetLibraryModel != null) {
                onLoadDataSuccess(presetLibraryModel)
                isCancelCallback = false

                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "urlPresetLibrary = $urlPresetLibrary")

        compositeDisposable.add(
            apiService.getPresetLibrary(urlPresetLibrary)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ presetLibraryModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(presetLibraryModel)
                    }

                    //cập nhật vào cache và đặt lại count
                    Hawk.put(urlPresetLibrary, presetLibraryModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )

    }

    /**
     * Same pattern, with urlOverlayLibrary, which init has already expanded.
     */
    fun getLibraryOverlay(onLoadDataSuccess: (overlayModel: OverlayModel) -> Unit, onLoadDataFail: () -> Unit) {
        val key = UtilLib.getInstance().md5(urlOverlayLibrary + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)

        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(urlOverlayLibrary)) {
            val overlayModel = Hawk.get<OverlayModel>(urlOverlayLibrary)
            if (overlayModel != null) {
                onLoadDataSuccess(overlayModel)
                isCancelCallback = false

                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "urlOverlayLibrary = $urlOverlayLibrary")

        compositeDisposable.add(
            apiService.getOverlayLibrary(urlOverlayLibrary)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ overlayModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(overlayModel)
                    }

                    //cập nhật vào cache và đặt lại count
                    Hawk.put(urlOverlayLibrary, overlayModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )

    }

    /**
     * Same pattern. The full url comes from getFullUrl on each call, since urlBubble is never
     * expanded.
     */
    fun getBubble(onLoadDataSuccess: (bubbleModel: BubbleModel) -> Unit, onLoadDataFail: () -> Unit) {
        var url = getFullUrl(urlBubble)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val bubbleModel = Hawk.get<BubbleModel>(url)
            if (bubbleModel != null) {
                onLoadDataSuccess(bubbleModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "getBubble = $url")

        compositeDisposable.add(
            apiService.getBubble(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bubbleModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(bubbleModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, bubbleModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Same pattern for effect data, cached under the full effect_data url.
     */
    fun getDataEffect(onLoadDataSuccess: (effectData: EffectData) -> Unit, onLoadDataFail: () -> Unit) {
        var url = getFullUrl(urlEffectData)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val effectData = Hawk.get<EffectData>(url)
            if (effectData != null) {
                onLoadDataSuccess(effectData)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "getBubble = $url")

        compositeDisposable.add(
            apiService.getEffectData(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ effectData ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(effectData)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, effectData)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Same pattern for the music library, with the url built on each call.
     */
    fun getLibraryMusic(onLoadDataSuccess: (libraryMusicModel: LibraryMusicModel) -> Unit, onLoadDataFail: () -> Unit) {
        var url = getFullUrl(urlMusicLibrary)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val libraryMusicModel = Hawk.get<LibraryMusicModel>(url)
            if (libraryMusicModel != null) {
                onLoadDataSuccess(libraryMusicModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "getLibraryMusic = $url")

        compositeDisposable.add(
            apiService.getLibraryMusic(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ libraryMusicModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(libraryMusicModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, libraryMusicModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Parses into LibraryMusicModel through the same endpoint method as getLibraryMusic. Only the
     * file name differs, so the cache and counter are separate.
     */
    fun getLibraryEffectMusic(onLoadDataSuccess: (libraryMusicModel: LibraryMusicModel) -> Unit, onLoadDataFail: () -> Unit) {
        var url = getFullUrl(urlMusicEffectLibrary)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val libraryMusicModel = Hawk.get<LibraryMusicModel>(url)
            if (libraryMusicModel != null) {
                onLoadDataSuccess(libraryMusicModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "getLibraryMusic = $url")

        compositeDisposable.add(
            apiService.getLibraryMusic(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ libraryMusicModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(libraryMusicModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, libraryMusicModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Reads only the cache: no counter change and no request. Returns null when the frame url was
     * never stored.
     */
    fun getFrameFromCache(): FrameModel? {
        var url = getFullUrl(urlFrame)
        if (Hawk.contains(url)) {
            return Hawk.get<FrameModel>(url)
        }
        return null
    }

    /**
     * Same pattern as getListExposure, cached under the same full url that getFrameFromCache
     * reads.
     */
    fun getFrame(onLoadDataSuccess: (frameModel: FrameModel) -> Unit, onLoadDataFail: () -> Unit) {
        var url = getFullUrl(urlFrame)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val frameModel = Hawk.get<FrameModel>(url)
            if (frameModel != null) {
                onLoadDataSuccess(frameModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "getFrame = $url")

        compositeDisposable.add(
            apiService.getFrame(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ frameModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(frameModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, frameModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )
    }

    /**
     * Same pattern for dispersion data, with the url built on each call.
     */
    fun getDispersion(onLoadDataSuccess: (dispersionModel: DispersionModel) -> Unit, onLoadDataFail: () -> Unit) {
        var url = getFullUrl(urlDispersion)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val savedCount = Hawk.get(key, 0)
        val count = savedCount + 1
        Hawk.put(key, count)
        /**
         * true thì callback dữ liệu tải từ api.
         * false thì dữ liệu đã lấy từ local: đếm đủ MAX_COUNT thì vẫn tải api nhưng không callback,
         * tải xong thì cho vào local luôn
         */
        // cho biết có lấy từ local hay không
        var isCancelCallback = true

        // có trong cache thì lấy và callback dữ liệu
        if (Hawk.contains(url)) {
            val dispersionModel = Hawk.get<DispersionModel>(url)
            if (dispersionModel != null) {
                onLoadDataSuccess(dispersionModel)
                isCancelCallback = false
                if (count < MAX_COUNT) {
                    return
                }
            }
        }

        Log.d(tag, "getDispersion = $url")

        compositeDisposable.add(
            apiService.getDispersion(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dispersionModel ->
                    if (isCancelCallback) {
                        onLoadDataSuccess(dispersionModel)
                    }
                    //cập nhật vào cache và đặt lại count
                    Hawk.put(url, dispersionModel)
                    Hawk.put(key, 0)
                }, { if (isCancelCallback) onLoadDataFail() })
        )

    }

    /**
     * Download links are plain concatenation. No separator is added between startUrl and
     * rootFolder or right after rootFolder, so the catalogue values must carry their own trailing
     * "/".
     */
    companion object {
        const val TYPE_FILE_SKY = ".m4v"

        fun getLinkDownloadMusic(musicModel: MusicModel, itemMusicModel: ItemMusicModel): String {
            return musicModel.startUrl + musicModel.rootFolder + itemMusicModel.name
        }

        /**
         * The position is a String so the zip name can be any text, not only an index.
         */
        fun getLinkDownloadTransition(
            transitionsData: TransitionsData,
            listDefault: ListDefault,
            position: String
        ): String {
            return transitionsData.startUrl + listDefault.nameFolder + "/" + position + ".zip"
        }

        /**
         * Same shape as the local variant below, but with an Int position.
         */
        fun getLinkDownloadTransitionCover(
            transitionsData: TransitionsData,
            listDefault: ListDefault,
            position: Int
        ): String {
            return transitionsData.startUrl + listDefault.nameFolder + "/" + listDefault.icon + "/" + position + ".gif"
        }

        fun getLinkDownloadTransitionCoverLocal(
            transitionsData: TransitionsData,
            listDefault: ListDefault,
            position: String
        ): String {
            return transitionsData.startUrl + listDefault.nameFolder + "/" + listDefault.icon + "/" + position + ".gif"
        }

        /**
         * itemData.get(position) throws IndexOutOfBoundsException when position is outside the
         * list.
         */
        fun getLinkDownloadLibraryMusic(
            model: LibraryMusicModel,
            itemData: java.util.ArrayList<ItemAudio>,
            position: Int
        ): String {
            return model.startUrl + model.rootFolder + itemData.get(position).audioUrl
        }

        /**
         * Example: folder "cat", position 2 gives startUrl + rootFolder + "cat/2.zip".
         */
        fun getLinkDownloadStickerZip(
            stickerModel: StickerModel,
            itemStickerModel: ItemStickerModel,
            position: Int
        ): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".zip"
        }

        fun getLinkDownloadStickerCover(
            stickerModel: StickerModel,
            itemStickerModel: ItemStickerModel,
            position: Int
        ): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + itemStickerModel.cover + "/" + position + ".gif"
        }

        fun getLinkDownloadLibrarySticker(
            stickerModel: StickerModel,
            itemStickerModel: ItemStickerModel,
            position: Int
        ): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".gif"
        }

        fun getLinkDownloadLibraryStickerImage(
            stickerModel: StickerModel,
            itemStickerModel: ItemStickerModel,
            position: Int
        ): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".png"
        }

        fun getLinkIconSticker(
            stickerModel: StickerModel,
            itemStickerModel: ItemStickerModel,
            name: String
        ): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + name
        }

        /**
         * The file extension comes from TYPE_FILE_SKY, so position 4 ends in "/4.m4v".
         */
        fun getLinkDownloadSkyZip(
            skyModel: SkyModel,
            itemSkyModel: ItemSkyModel,
            position: Int
        ): String {
            return skyModel.startUrl + skyModel.rootFolder + itemSkyModel.folder + "/" + position + TYPE_FILE_SKY
        }

        fun getLinkDownloadSkyCover(
            skyModel: SkyModel,
            itemSkyModel: ItemSkyModel,
            position: Int
        ): String {
            return skyModel.startUrl + skyModel.rootFolder + itemSkyModel.folder + "/" + itemSkyModel.cover + "/" + position + ".gif"
        }

        /**
         * No folder between rootFolder and the file name. For position 3 and type_photo "jpg", the
         * path ends "rootFolder3.jpg" unless rootFolder ends in "/".
         */
        fun getLinkDownloadPreset(presetModel: PresetModel, position: Int): String {
            return presetModel.startUrl + presetModel.rootFolder + position + "." + presetModel.type_photo
        }

        fun getLinkDownloadThumbLibraryPreset(
            presetLibraryModel: PresetLibraryModel,
            itemPresetLibraryModel: ItemPresetLibraryModel,
            position: Int
        ): String {
            // Unlike the other builders, this one inserts "/" after rootFolder itself.
            return presetLibraryModel.startLink + presetLibraryModel.rootFolder + "/" + itemPresetLibraryModel.nameFolder + "/" + itemPresetLibraryModel.thumbFolder + "/" + position + "." + presetLibraryModel.typePhoto
        }

        fun getLinkDownloadLibraryPreset(
            presetLibraryModel: PresetLibraryModel,
            itemPresetLibraryModel: ItemPresetLibraryModel,
            position: Int
        ): String {
            return presetLibraryModel.startLink + presetLibraryModel.rootFolder + "/" + itemPresetLibraryModel.nameFolder + "/" + position + "." + presetLibraryModel.typePhoto
        }

        /**
         * rootFolder is not used here; the folder name follows startLink directly.
         */
        fun getLinkDownloadLibraryBackground(
            backgroundModel: BackgroundModel,
            listFolder: ListFolder,
            position: Int
        ): String {
            return backgroundModel.startLink + listFolder.nameFolder + "/" + position + "." + backgroundModel.typePhoto
        }

        fun getLinkDownloadExposure(exposureModel: ExposureModel, position: Int): String {
            return exposureModel.startUrl + exposureModel.rootFolder + position + "." + exposureModel.type_photo
        }

        fun getLinkDownloadLibraryExposure(
            exposureModel: ExposureModel,
            itemExposureModel: ItemExposureModel,
            position: Int
        ): String {
            return exposureModel.startUrl + exposureModel.rootFolder + itemExposureModel.folder + "/" + position + "." + exposureModel.type_photo
        }

        fun getLinkDownloadLibraryCoverExposure(
            exposureModel: ExposureModel,
            itemExposureModel: ItemExposureModel,
            position: Int
        ): String {
            return exposureModel.startUrl + exposureModel.rootFolder + itemExposureModel.folder + "/" + itemExposureModel.cover + "/" + position + "." + exposureModel.type_photo
        }

        fun getLinkDownloadLibraryOverlay(
            overlayModel: OverlayModel,
            itemOverlayModel: ItemOverlayModel,
            position: Int
        ): String {
            return overlayModel.startUrl + overlayModel.rootFolder + itemOverlayModel.folder + "/" + position + "." + overlayModel.type_photo
        }

        /**
         * folderFrame is followed directly by the position, so folderFrame has to end in "/".
         * Example: "f/" with position 5 gives "f/5/" plus the cover name.
         */
        fun getLinkDownloadCoverBubble(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.cover
        }

        fun getLinkDownloadCoverTextStyle(
            textStyle: TextStyle,
            listDatumTemplate: ListDatumTemplate,
            position: Int
        ): String {
            return textStyle.startUrl + listDatumTemplate.nameFolder + "/" + position + "/" + listDatumTemplate.icon + ".png"
        }

        fun getLinkDownloadJsonTextStyle(
            textStyle: TextStyle,
            listDatumTemplate: ListDatumTemplate,
            position: Int
        ): String {
            return textStyle.startUrl + listDatumTemplate.nameFolder + "/" + position + "/" + listDatumTemplate.nameJson
        }

        fun getLinkDownloadTextureTextStyle(
            textStyle: TextStyle,
            listDatumTemplate: ListDatumTemplate,
            position: Int
        ): String {
            return textStyle.startUrl + listDatumTemplate.nameFolder + "/" + position + "/" + textStyle.nameTexture + ".jpg"
        }

        fun getLinkDownloadEffectBubble(
            effectData: EffectData,
            itemDataEffect: ItemDataEffect,
            position: Int
        ): String {
            return effectData.startLink + itemDataEffect.folder + "/" + itemDataEffect.cover + "/" + position + ".gif"
        }

        /**
         * Same link as the Int overload, for a position already held as text.
         */
        fun getLinkDownloadEffectBubble(
            effectData: EffectData,
            itemDataEffect: ItemDataEffect,
            position: String
        ): String {
            return effectData.startLink + itemDataEffect.folder + "/" + itemDataEffect.cover + "/" + position + ".gif"
        }

        fun getLinkDownloadEffect(
            effectData: EffectData,
            itemDataEffect: ItemDataEffect,
            position: Int
        ): String {
            return effectData.startLink + itemDataEffect.folder + "/" + position + ".m4v"
        }

        fun getLinkDownloadBgBubble(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.nameBubble
        }

        fun getLinkDownloadMaskBubble(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.nameMask
        }

        fun getLinkDownloadJson(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.nameJson
        }

        fun getLinkDownloadLinkFont(bubbleModel: BubbleModel, name: String): String {
            return bubbleModel.start_link + bubbleModel.folderFont + name + ".zip"
        }

        fun getLinkCoverFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            return frameModel.startUrl + frameModel.rootFolder + itemFrameModel.folder + "/" + itemFrameModel.cover + "/" + position + ".png"
        }

        fun getLinkItemFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            return frameModel.startUrl + frameModel.rootFolder + itemFrameModel.folder + "/Frame/" + position + "/"
        }

        /**
         * Leaves out frameModel.startUrl, so the result is a relative path: rootFolder + folder +
         * "/Frame/" + position + "/".
         */
        fun getLinkFolderItemFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            return frameModel.rootFolder + itemFrameModel.folder + "/Frame/" + position + "/"
        }

        fun getLinkDispersion(dispersionModel: DispersionModel, position: Int): String {
            return dispersionModel.startUrl + dispersionModel.rootFolder + position + "." + dispersionModel.typePhoto
        }
    }

}
