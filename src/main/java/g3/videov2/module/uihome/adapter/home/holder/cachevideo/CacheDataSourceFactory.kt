/*
 * Provides ExoPlayer data sources that stream media through a disk cache. The init block builds
 * one upstream factory per instance, with a user agent made from the app name and a bandwidth
 * meter. Each createDataSource call reuses the SimpleCache held in the companion, or lazily
 * creates it, and wraps upstream reads, cached-file reads and a cache writer into a
 * CacheDataSource. That cache is shared by every instance, so only the maxCacheSize of the factory
 * that first creates it takes effect.
 */
package g3.videov2.module.uihome.adapter.home.holder.cachevideo

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import g3.videov2.module.uihome.R
import java.io.File

class CacheDataSourceFactory(
    private val context: Context,
    private val maxCacheSize: Long,
    private val maxFileSize: Long
) :
    DataSource.Factory {
    private val defaultDatasourceFactory: DefaultDataSourceFactory

    init {
        val userAgent: String =
            Util.getUserAgent(context, context.getString(R.string.app_name))
        val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter()
        defaultDatasourceFactory = DefaultDataSourceFactory(
            this.context,
            bandwidthMeter,
            DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
        )
    }

    override fun createDataSource(): DataSource {
        val leastRecentlyUsedCacheEvictor: LeastRecentlyUsedCacheEvictor? =
            LeastRecentlyUsedCacheEvictor(maxCacheSize)
        // Locking on the companion keeps two concurrent first calls from building two caches over
        // the same media folder.
        val cache: SimpleCache = synchronized(CacheDataSourceFactory) {
            simpleCache ?: SimpleCache(
                File(context.cacheDir, "media"),
                leastRecentlyUsedCacheEvictor!!
            ).also { simpleCache = it }
        }
        // The sink splits writes into cache files of at most maxFileSize bytes. The flags make a
        // read wait on a range another reader has locked, and fall back to upstream after a cache
        // error.
        return CacheDataSource(
            cache, defaultDatasourceFactory.createDataSource(), FileDataSource(),
            CacheDataSink(cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null
        )
    }

    companion object {
        private var simpleCache: SimpleCache? = null
    }
}
