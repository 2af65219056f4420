/*
 * Builds a Retrofit service for sticker catalogues against a caller-given base URL. It uses OkHttp
 * with 60-second connect and read timeouts, RxJava2 Single call adapters and Gson parsing.
 */
package g3.videov2.module.uihome.retrofit.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object DiscoverAppDataClient {
    const val HAWK_DISCOVER_APP_DATA = "HAWK_DISCOVER_APP_DATA"
    const val HAWK_DISCOVER_APP_RELOAD = "HAWK_DISCOVER_APP_RELOAD"
    /**
     * UiHomeDataFactory resets the counter stored under HAWK_DISCOVER_APP_RELOAD to 0 once it
     * would exceed this value.
     */
    const val MAX_DISCOVER_APP_RELOAD = 20

    /**
     * A fresh OkHttp client and Retrofit instance are built on every call, and none is cached
     * here.
     */
    fun getClient(api: String) : DisCoverApiService {
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .client(client)
            .baseUrl(api)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DisCoverApiService::class.java)
    }
}
