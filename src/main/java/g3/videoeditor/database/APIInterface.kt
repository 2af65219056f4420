/*
 * Declares one Retrofit GET per catalogue file; the caller passes the path, so one interface
 * serves any file under the base url, and Gson maps each JSON body to the named model.
 */
package g3.videoeditor.database

import g3.version2.effects.entities.EffectData
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.text.entities.TextStyle

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The catalogue files, each read from a url relative to the client's base url.
 */
interface APIInterface {
    @GET
    fun getExposure(@Url url: String): Observable<ExposureModel>

    /**
     * Parses to the same ExposureModel as getExposure; only the url passed tells the two apart.
     */
    @GET
    fun getLibraryExposure(@Url url: String): Observable<ExposureModel>

    @GET
    fun getPreset(@Url url: String): Observable<PresetModel>

    @GET
    fun getSky(@Url url: String): Observable<SkyModel>

    @GET
    fun getSticker(@Url url: String): Observable<StickerModel>

    @GET
    fun getMusic(@Url url: String): Observable<MusicModel>

    @GET
    fun getBackgroundLibrary(@Url url: String): Observable<BackgroundModel>

    /**
     * TransitionsData, TextStyle and EffectData come from other packages, unlike the other models.
     */
    @GET
    fun getTransitionLibrary(@Url url: String): Observable<TransitionsData>

    @GET
    fun getTextStyleLibrary(@Url url: String): Observable<TextStyle>

    @GET
    fun getPresetLibrary(@Url url: String): Observable<PresetLibraryModel>

    @GET
    fun getOverlayLibrary(@Url url: String): Observable<OverlayModel>

    @GET
    fun getBubble(@Url url: String): Observable<BubbleModel>

    @GET
    fun getEffectData(@Url url: String): Observable<EffectData>

    @GET
    fun getLibraryMusic(@Url url: String): Observable<LibraryMusicModel>

    @GET
    fun getFrame(@Url url: String): Observable<FrameModel>

    @GET
    fun getDispersion(@Url url: String): Observable<DispersionModel>
}
