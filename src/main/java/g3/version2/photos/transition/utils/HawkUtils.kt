/*
 * Keeps a list of items in memory and mirrors it to Hawk storage under the key folderCache. The
 * list is read once when the object is built. addCacheItem and both remove methods write the whole
 * list back after changing it, while addAllDataCache replaces the list only in memory.
 */
package g3.version2.photos.transition.utils

import com.orhanobut.hawk.Hawk

import g3.version2.photos.transition.entities.FavoriteTransition

class HawkUtils<T>(private val folderCache: String) {
    private var listDataCache: ArrayList<T> = ArrayList()
    init {
        listDataCache = Hawk.get(folderCache, ArrayList())
    }

    /**
     * Returns the live list, so changes made through it are not saved until another method writes
     * the list.
     */
    fun getListAllDataCache() = listDataCache

    fun addCacheItem(item: T) {
        listDataCache.add(0, item)
        Hawk.put(folderCache, listDataCache)
    }

    fun isItemExist(name: String, key: String): Boolean {
        (listDataCache as ArrayList<FavoriteTransition>).forEach {
            if (it.name == name && key == it.keyItem) {
                return true
            }
        }
        return false
    }

    fun isItemExist(item: T): Boolean {
        listDataCache.forEach {
            if (it == item) {
                return true
            }
        }
        return false
    }

    fun removeItemItemDataTransition(name: String, key: String) {
        for (data in listDataCache) {
            if (data is FavoriteTransition && data.name == name && key == data.keyItem) {
                // The break right after remove stops iterating over a list that has just changed,
                // which would otherwise throw ConcurrentModificationException.
                listDataCache.remove(data)
                Hawk.put(folderCache, listDataCache)
                break
            }
        }
    }

    fun removeItem(item: T) {
        for (data in listDataCache) {
            if (data == item) {
                listDataCache.remove(item)
                Hawk.put(folderCache, listDataCache)
                break
            }
        }
    }

    fun addAllDataCache(list: ArrayList<T>) {
        listDataCache.clear()
        listDataCache.addAll(list)
    }

}
