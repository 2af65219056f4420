package g3.version2.text.api

import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import g3.version2.text.font.FontResponseModel

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

/** The text catalogues: online fonts, bubble styles and text templates, each read by its path. */
interface StickerAndTextApiService {
    @GET
    fun getApiDataFont(@Url name: String?): Single<FontResponseModel>

    @GET
    fun getApiDataBubble(@Url name: String?): Single<ModelTextBubble>

    @GET
    fun getApiDataTextTemplate(@Url name: String?): Single<TextTemplate>
}
