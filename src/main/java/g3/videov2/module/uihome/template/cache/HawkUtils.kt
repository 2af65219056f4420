/*
 * Keeps a newest-first list of items in memory, mirrored to Hawk storage under the key given as
 * folderCache. The list is loaded from Hawk when the object is built and again by updateList.
 * addCacheItem, addCacheItemIsExist and removeItem write the whole list back after changing it,
 * while addAllDataCache changes only memory. listAllDataCache hands out the live list, so edits
 * made through it are stored only by the next write.
 */
package g3.videov2.module.uihome.template.cache

import com.orhanobut.hawk.Hawk

class HawkUtils<T>(private val folderCache: String) {
    private var listDataCache: ArrayList<T> = arrayListOf()

    init {
        listDataCache = Hawk.get(folderCache, arrayListOf())
    }

    fun addCacheItem(data: T) {
        listDataCache.add(0, data)
        Hawk.put(folderCache, listDataCache)
    }

    /**
     * An equal item already cached is moved to the front instead of being duplicated; removeItem
     * writes once and the insert writes again.
     */
    fun addCacheItemIsExist(data: T) {
        if (isItemExist(data)) {
            removeItem(data)
        }
        listDataCache.add(0, data)
        Hawk.put(folderCache, listDataCache)
    }

    val listAllDataCache: ArrayList<T>
        get() = listDataCache

    /**
     * Copies up to `number` items from the front, and the index exception ends the copy early, so
     * asking for 5 with 3 cached returns 3; zero or a negative count returns an empty list.
     */
    fun getListNumberDataCache(number: Int): ArrayList<T> {
        val listNumberDataCache: ArrayList<T> = arrayListOf()
        for (i in 0 until number) {
            if (i <= number) {
                try {
                    listNumberDataCache.add(listDataCache[i])
                } catch (e: Exception) {
                    return listNumberDataCache
                }

            }
        }
        return listNumberDataCache
    }

    fun isItemExist(data: T): Boolean {
        for (i in listDataCache) {
            if (i == data) {
                return true
            }
        }
        return false
    }

    fun updateList() {
        listDataCache = Hawk.get(folderCache, arrayListOf())
    }

    /**
     * Only the first equal item is removed, and the break ends the loop right after the list is
     * changed.
     */
    fun removeItem(itemRemove: T) {
        for (i in listDataCache) {
            if (i == itemRemove) {
                listDataCache.remove(itemRemove)
                Hawk.put(folderCache, listDataCache)
                break
            }
        }
    }

    /**
     * Replaces the in-memory contents without calling Hawk.put.
     */
    fun addAllDataCache(arrList: ArrayList<T>) {
        listDataCache.clear()
        listDataCache.addAll(arrList)
    }
}
