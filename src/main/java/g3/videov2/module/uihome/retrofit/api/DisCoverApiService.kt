/*
 * Retrofit contract that fetches a sticker catalogue from whatever URL string the caller passes.
 */
package g3.videov2.module.uihome.retrofit.api

import g3.videov2.module.uihome.entities.StickerHomeModel

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface DisCoverApiService {
    @GET()
    fun getSticker (@Url name:String?): Single<StickerHomeModel>
}
