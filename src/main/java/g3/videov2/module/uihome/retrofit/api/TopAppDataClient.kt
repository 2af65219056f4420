/*
 * Builds a Retrofit service for the top-app list and the IP location lookup; each returns an
 * RxJava 2 Single parsed by Gson. Every getClient call makes a new OkHttp client with 60-second
 * connect and read timeouts.
 */
package g3.videov2.module.uihome.retrofit.api

import g3.videov2.module.uihome.entities.TopAppResponseModel
import g3.videov2.module.uihome.template.location.entities.IpLocation

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

object TopAppDataClient {
    interface TopAppApiService {
        @GET()
        fun getApiDataTopApp(@Url name: String?): Single<TopAppResponseModel>

        @GET()
        fun getApiLocation(@Url name: String?): Single<IpLocation>
    }

    /**
     * The api argument must end in "/", or Retrofit throws.
     */
    fun getClient(api: String): TopAppApiService {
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
            .create(TopAppApiService::class.java)
    }
}
