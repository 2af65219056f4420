/*
 * Builds a Retrofit service for the UI home endpoints against a caller-given base URL. It uses
 * OkHttp with 60-second connect and read timeouts, RxJava2 Single adapters and Gson parsing.
 */
package g3.videov2.module.uihome.retrofit.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object UiHomeAppDataClient {
    const val HAWK_UI_HOME_APP_DATA = "HAWK_UI_HOME_APP_DATA"
    const val HAWK_UI_HOME_APP_RELOAD = "HAWK_UI_HOME_APP_RELOAD"
    /**
     * Upper bound for the reload counter under HAWK_UI_HOME_APP_RELOAD; readDataUiHomeApp resets
     * the counter to 0 past this value.
     */
    const val MAX_UI_HOME_APP_RELOAD = 20

    fun getClient(api: String) : UiHomeApiService {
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
            .create(UiHomeApiService::class.java)
    }
}
