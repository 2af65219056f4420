/*
 * Sets up two ExoPlayer SimpleCache instances shared through the companion, both evicting
 * least-recently-used content past MAX_CASHE_SIZE. simpleCache lives in cacheDir/exo and is
 * created only while it is still null. cache lives in cacheDir/media and is rebuilt on every
 * onCreate call.
 */
package g3.videov2.module.uihome.utils

import android.content.Context
import android.content.ContextWrapper
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

class MyApp {
    private val cacheSize: Long = MAX_CASHE_SIZE
    private lateinit var cacheEvictor: LeastRecentlyUsedCacheEvictor
    private lateinit var exoplayerDatabaseProvider: ExoDatabaseProvider


    fun onCreate(context: Context) {
        if (simpleCache == null) {
            simpleCache = SimpleCache(
                File((context as ContextWrapper).cacheDir, "exo"),
                LeastRecentlyUsedCacheEvictor(MAX_CASHE_SIZE),
                ExoDatabaseProvider(context)
            )
        }


        cacheEvictor = LeastRecentlyUsedCacheEvictor(cacheSize)
        exoplayerDatabaseProvider = ExoDatabaseProvider(context)
        cache = SimpleCache(
            File(context.cacheDir, "media"),
            cacheEvictor, exoplayerDatabaseProvider
        )
    }

    companion object {
        lateinit var cache: SimpleCache
        var simpleCache: SimpleCache? = null
        /**
         * Equals 94,371,840 bytes (90 MiB), which fits in Int arithmetic before widening to Long.
         */
        private const val MAX_CASHE_SIZE: Long = 90 * 1024 * 1024
        var isRelease: Boolean = false
        var sizeTemplateAds: Int = 5

    }
}
