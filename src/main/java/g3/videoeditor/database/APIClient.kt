/*
 * Each call builds a new OkHttp client and Retrofit instance, so services from separate calls
 * share no connection pool; the service parses JSON with Gson and returns RxJava 2 Observables.
 */
package g3.videoeditor.database

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the catalogue service against a base url that ends in "/".
 */
object APIClient {
    fun getClient(baseUrl: String): APIInterface {
        // Connecting and each read may take up to 60 seconds before the call fails with a timeout.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(APIInterface::class.java)
    }
}
