package g3.videoeditor.util

import android.graphics.Bitmap

/**
 * In-memory cache of scaled bitmaps: single bitmaps by key (a file path or link) and frame lists
 * by folder or uri. Loaders fill it from background threads, so every access is synchronized.
 * Removing an entry only drops the reference; a bitmap may still be on screen.
 */
class BitmapPoolPro {
    private val mapOne = HashMap<String, Bitmap>()
    private val mapList = HashMap<String, ArrayList<Bitmap>>()

    @Synchronized
    fun getOne(key: String): Bitmap? = mapOne[key]

    @Synchronized
    fun putOne(key: String, bitmap: Bitmap) {
        mapOne[key] = bitmap
    }

    @Synchronized
    fun removeOne(key: String) {
        mapOne.remove(key)
    }

    @Synchronized
    fun getList(key: String): ArrayList<Bitmap>? = mapList[key]

    @Synchronized
    fun putList(key: String, list: ArrayList<Bitmap>) {
        mapList[key] = list
    }

    @Synchronized
    fun isCache(key: String): Boolean = mapList.containsKey(key)

    @Synchronized
    fun removeList(key: String) {
        mapList.remove(key)
    }

    @Synchronized
    fun release() {
        mapOne.clear()
        mapList.clear()
    }
}
