/*
 * Saves video projects as JSON strings in the Hawk key-value store. It also keeps an index of
 * project keys, ManagerListKeyProject, stored as JSON under one fixed key. The constructor sets up
 * Hawk if needed and loads the index. saveVideoData writes a project and moves its key to the end
 * of the index, removeItem deletes both, and getVideoData reads a project back. Project JSON goes
 * through buildGson so TypeTransition subtypes survive a round trip, while the index uses plain
 * Gson.
 */
package g3.version2.saveproject

import android.app.Activity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.orhanobut.hawk.Hawk

import g3.version2.photos.transition.TypeTransition
import g3.version2.saveproject.objectData.ManagerListKeyProject
import g3.version2.saveproject.objectData.VideoData
import g3.videoeditor.util.AppUtil

class ManagerData(val activity: Activity) {

    private val tag = "ManagerData"
    /**
     * This is the in-memory copy of the index. saveVideoData edits this copy and writes it back,
     * while removeItem reloads it from the cache.
     */
    var managerListKeyProject: ManagerListKeyProject? = ManagerListKeyProject()
    private val keySaveManagerListKeyProject = "keySaveManagerListKeyProject"

    init {
        // Hawk is built only if it has not been built already, so creating several ManagerData
        // objects does not set it up again.
        if (!Hawk.isBuilt()) {
            Hawk.init(activity).build()
        }
        managerListKeyProject = getManagerListKeyProjectFromCache()
    }


    private fun setManagerListKeyProjectToCache(projectObject: ManagerListKeyProject) {
        val gson = Gson()
        val json = gson.toJson(projectObject)
        Hawk.put(keySaveManagerListKeyProject, json)
    }

    /**
     * Remove key project from cache
     * @param keyProject key of project need remove
     * @return void
     */
    fun removeItem(keyProject: String, onSuccess: () -> Unit) {
        // The index is reloaded first so the removal works on the stored list. A key that is not
        // in the index is ignored, and onSuccess is not called.
        managerListKeyProject = getManagerListKeyProjectFromCache()
        if (managerListKeyProject != null) {
            // Remove only when the key is present
            if (managerListKeyProject!!.listKeyProject.contains(keyProject)) {
                Hawk.delete(keyProject)
                managerListKeyProject!!.listKeyProject.remove(keyProject)
                setManagerListKeyProjectToCache(managerListKeyProject!!)
                managerListKeyProject = getManagerListKeyProjectFromCache()
                onSuccess.invoke()
            }
        }
    }

    fun getManagerListKeyProjectFromCache(): ManagerListKeyProject? {
        // On first use an empty index is written, so the read below normally finds JSON. Null is
        // returned only when Hawk hands back null.
        if (!Hawk.contains(keySaveManagerListKeyProject)) {
            //INIT FIRST TIME
            setManagerListKeyProjectToCache(ManagerListKeyProject())
        }
        val json = Hawk.get(keySaveManagerListKeyProject, "")
        if (json != null) {
            return Gson().fromJson(json, ManagerListKeyProject::class.java)
        }
        return null
    }


    /**
     * Moves the key to the last position of the project key list and stores the list
     * @param keySave string key
     */
    private fun addMoreItemVideoData(keySave: String) {
        if (managerListKeyProject != null) {
            // Removing and then adding keeps each key once, in order of last save. For example,
            // with the index [a, b, c], saving b gives [a, c, b].
            managerListKeyProject!!.listKeyProject.remove(keySave)
            managerListKeyProject!!.listKeyProject.add(keySave)
            setManagerListKeyProjectToCache(managerListKeyProject!!)
        }
    }


    /**
     * Save project
     * @param videoData object save
     * @param key key the project is stored under
     * @return the stored json
     */
    fun saveVideoData(videoData: VideoData, key: String): String {
        val jsonVideoData = buildGson().toJson(videoData)
        AppUtil.largeLog(tag, "saveVideoData = $jsonVideoData")
        addMoreItemVideoData(key)
        Hawk.put(key, jsonVideoData)
        return jsonVideoData
    }

    //return project stored under the key
    fun getVideoData(key: String): VideoData? {
        val json = Hawk.get(key, "")
        // A missing or empty entry returns null instead of being parsed.
        if (json != null && json.isNotEmpty()) {
            AppUtil.largeLog(tag, "getVideoData = $json")
            return buildGson().fromJson(json, VideoData::class.java)
        }
        return null
    }

    companion object {

        fun buildGson(): Gson {
            val builder = GsonBuilder()
            // The runtime adapter writes a type label next to each TypeTransition value and uses
            // it to pick the subclass when reading. A subtype not registered here cannot be
            // written or read.
            builder.registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(TypeTransition::class.java)
                    .registerSubtype(TypeTransition.NONE::class.java)
                    .registerSubtype(TypeTransition.BASIC::class.java)
                    .registerSubtype(TypeTransition.MASK::class.java)
                    .registerSubtype(TypeTransition.SLIDE::class.java)
                    .registerSubtype(TypeTransition.EFFECT::class.java)
                    .registerSubtype(TypeTransition.SEVER::class.java)
                    .registerSubtype(TypeTransition.CAMERA::class.java)
                    .registerSubtype(TypeTransition.FILM::class.java)
                    .registerSubtype(TypeTransition.GLITCH::class.java)
                    .registerSubtype(TypeTransition.SLICE::class.java)
            )
            // This allows NaN and infinite float values, which Gson would otherwise reject.
            builder.serializeSpecialFloatingPointValues()
            return builder.setPrettyPrinting().create()
        }

        inline fun <reified T> clone(item: T): T {
            // This makes a deep copy by writing the item to JSON and parsing it back, so only what
            // Gson writes is carried over.
            return buildGson().fromJson(buildGson().toJson(item), T::class.java)
        }

        fun <T> toJson(item: T): String {
            return buildGson().toJson(item)
        }

        inline fun <reified T> jsonToObject(json: String): T {
            return buildGson().fromJson(json, T::class.java)
        }

    }
}
