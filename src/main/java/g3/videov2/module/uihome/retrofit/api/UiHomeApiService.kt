/*
 * Retrofit contract for the home screen: one call fetches the UI home layout and the other a
 * sticker catalogue, each from a caller-given URL.
 */
package g3.videov2.module.uihome.retrofit.api

import g3.videov2.module.uihome.entities.StickerHomeModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface UiHomeApiService {
    @GET()
    fun getApiDataUiHomeApp(@Url name:String?): Single<UIHomeResponseModel>

    @GET()
    fun getSticker (@Url name:String?): Single<StickerHomeModel>
}
