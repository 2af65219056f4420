/*
 * Turns a TransitionsData response into two lists for the caller: section titles and a flat list
 * of ItemDataTransition entries. getListData walks each default folder. A folder with totalFile
 * gives numbered server items. A folder without it gives one item per listData entry, typed by
 * matching its type string and key against the transition enums. sortListTrending then moves items
 * named in listTrending to the front, tags them with category 1 and inserts the trending title at
 * index 0. Only after that does the callback get both lists, which are the instances this class
 * keeps.
 */
package g3.version2.photos.transition.data

import android.util.Log
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.entities.ListDatum
import g3.version2.photos.transition.entities.ListDefault
import g3.version2.photos.transition.entities.ListTrending
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory

/**
 * The activity is used only to read the trending title from string resources.
 */
class StandardizeData(private val mainEditorActivity: MainEditorActivity) {

    /**
     * Each listData entry's typeTransition is compared to these strings exactly and with case, so
     * "EFFECT" matches but "Effect" falls through to the server type.
     */
    companion object {
        const val BASIC = "BASIC"
        const val Mask = "Mask"
        const val Slide = "Slide"
        const val Effect = "EFFECT"
        const val Camera = "CAMERA"
        const val Film = "Film"
        const val SLICE = "Slice"
        const val GLITCH = "Glitch"
    }

    /**
     * After sortListTrending, trending items come first and the rest follow in their original
     * order.
     */
    private val listDataServer = arrayListOf<ItemDataTransition>()
    /**
     * Folder titles in folder order; sortListTrending puts the trending title before them.
     */
    private val listTitleServer = arrayListOf<String>()

    fun getListData(
        transitionsData: TransitionsData,
        onLoadData: (ArrayList<String>, ArrayList<ItemDataTransition>) -> Unit
    ) {
        // listDefault must be non-null, or the !! throws. Folder a gets category a + 2, because 1
        // is kept for trending: folder 0 is category 2 and, once the trending title is inserted,
        // sits at title index 1.
        for (a in 0 until transitionsData.listDefault?.size!!) {
            val listDefault = transitionsData.listDefault?.get(a)

            // A null nameFolder becomes the text "null" through toString.
            listTitleServer.add(listDefault?.nameFolder.toString())

            if (listDefault?.totalFile != null) {
                // File numbers start at 1, so a totalFile of 4 yields items 1, 2, 3 and 4; a
                // totalFile of 0 yields none.
                for (t in 1..listDefault.totalFile!!) {
                    // The file number goes in as text for the download link, while the cover link
                    // below takes it as an Int.
                    val linkDownload =
                        APIFactory.getLinkDownloadTransition(
                            transitionsData,
                            listDefault,
                            t.toString()
                        )

                    val linkCover = APIFactory.getLinkDownloadTransitionCover(
                        transitionsData,
                        listDefault,
                        t)
                    // Position and key both come from the file number, so file 3 gets position 3
                    // and key "3".
                    listDataServer.add(
                        ItemDataTransition(
                            a + 2,
                            TypeTransition.SEVER(TypeTransitionSever.SEVER),
                            listDefault.nameEn.toString(),
                            listDefault.nameVi.toString(),
                            linkDownload,
                            linkCover,
                            t,
                            false,
                            t.toString()
                        )
                    )
                }
            } else {
                // listData must be non-null when totalFile is null, or the !! throws.
                for (b in 0 until listDefault?.listData!!.size) {
                    val key = listDefault.listData!![b].key
                    val linkDownload =
                        APIFactory.getLinkDownloadTransition(
                            transitionsData,
                            listDefault,
                            key.toString()
                        )
                    // An unknown type string gives the server type. A known type with a key that
                    // names none of its enum constants throws inside getTypeTransition.
                    val type = getTypeTransition(
                        key.toString(),
                        listDefault.listData!![b].typeTransition.toString()
                    )
                    val link = APIFactory.getLinkDownloadTransitionCoverLocal(
                        transitionsData,
                        listDefault,
                        key.toString()
                    )

                    // When the type equals the server type, the position is the key parsed as an
                    // Int, so key "7" gives 7 and a non-numeric key throws. Other types use the
                    // entry's index b, so the fourth entry gets 3.
                    val position =
                        if (type == TypeTransition.SEVER(TypeTransitionSever.SEVER)) {
                            Log.d("LOC_VP_TYPE", "type=${listDefault.listData!![b].key!!}")
                            listDefault.listData!![b].key!!.toInt()
                        } else b

                    listDataServer.add(
                        ItemDataTransition(a + 2,
                            type!!,
                            listDefault.listData!![b].nameEn.toString(),
                            listDefault.listData!![b].nameVi.toString(),
                            linkDownload,
                            link,
                            position,
                            false,
                            key.toString()
                        )
                    )
                }
            }
        }
        // Items are sorted only after every folder is added, and the callback runs only after the
        // trending title is in place.
        sortListTrending(transitionsData.listTrending)
        onLoadData.invoke(listTitleServer, listDataServer)
    }

    /**
     * An item counts as trending only when both its keyItem and nameEn equal a trending entry's.
     * Trending items end up in listTrending order, then in list order within each entry. A null
     * listTrending throws. An item matched by two trending entries is added to the front twice.
     */
    private fun sortListTrending(listTrending: List<ListTrending>?) {
        //tìm để đưa những phần tử nằm trong trending lên đầu
        val listTrendings = arrayListOf<ItemDataTransition>()
        // Removals go to a copy so the scan over listDataServer is not disturbed while it runs.
        val otherTrending = arrayListOf<ItemDataTransition>()
        otherTrending.addAll(listDataServer)
        for (t in 0 until listTrending?.size!!) {
            val nameTrending = listTrending[t].nameEn
            val keyTrending = listTrending[t].key
            for (k in 0 until listDataServer.size) {
                val remember = listDataServer[k]
                if (keyTrending == remember.keyItem && nameTrending == remember.nameEn) {
                    remember.indexCate = 1
                    listTrendings.add(remember)
                    otherTrending.remove(remember)
                }
            }
        }
        // The list is rebuilt in place, so anyone holding listDataServer sees the new order.
        listDataServer.clear()
        listDataServer.addAll(listTrendings)

        listDataServer.addAll(otherTrending)

        // Inserting at 0 moves each folder title up by one, so title index plus one equals the
        // category number.
        listTitleServer.add(0,mainEditorActivity.resources.getString(R.string.trending))

    }

    /**
     * For the eight known type strings, the key must exactly match a constant name in that enum,
     * or the !! throws a NullPointerException. Any other type string maps to the server type.
     */
    private fun getTypeTransition(key: String, keyTransition: String): TypeTransition? {
        return when (keyTransition) {
            BASIC -> {
                TypeTransition.BASIC(getKeyBasic(key!!)!!)
            }
            Mask -> {
                TypeTransition.MASK(getKeyMask(key!!)!!)
            }
            Effect -> {
                TypeTransition.EFFECT(getKeyEffect(key!!)!!)
            }
            Slide -> {
                TypeTransition.SLIDE(getKeySlide(key!!)!!)
            }
            Camera -> {
                TypeTransition.CAMERA(getKeyCamera(key!!)!!)
            }
            Film -> {
                TypeTransition.FILM(getKeyFilm(key!!)!!)
            }
            SLICE -> {
                TypeTransition.SLICE(getKeySlice(key!!)!!)
            }
            GLITCH -> {
                TypeTransition.GLITCH(getKeyGlitch(key!!)!!)
            }
            else -> {
                TypeTransition.SEVER(TypeTransitionSever.SEVER)
            }
        }
    }

    /**
     * The same string serves as the category and as the constant name looked up in it. A category
     * without that constant yields "null", and any other key yields "".
     */
    private fun getType(key: String): String {
        return when (key) {
            Mask -> {
                getKeyMask(key!!).toString()
            }
            Effect -> {
                getKeyEffect(key!!).toString()
            }
            Slide -> {
                getKeySlide(key!!).toString()
            }
            BASIC -> {
                getKeyBasic(key!!).toString()
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Scans values() for a constant whose name equals the key exactly, with case, and returns null
     * if none does. The seven lookups below work the same way for their own enums.
     */
    private fun getKeyBasic(key: String): TypeTransitionBasic? {
        var typeTransitionBasic: TypeTransitionBasic? = null
        for (a in 0 until TypeTransitionBasic.values().size) {
            if (TypeTransitionBasic.values()[a].name == key) {
                typeTransitionBasic = TypeTransitionBasic.values()[a]
            }
        }

        return typeTransitionBasic
    }

    private fun getKeyMask(key: String): TypeTransitionMask? {
        var typeTransition: TypeTransitionMask? = null
        for (a in 0 until TypeTransitionMask.values().size) {
            if (TypeTransitionMask.values()[a].name == key) {
                typeTransition = TypeTransitionMask.values()[a]
            }
        }

        return typeTransition
    }

    private fun getKeySlide(key: String): TypeTransitionSlide? {
        var typeTransitionSlide: TypeTransitionSlide? = null
        for (a in 0 until TypeTransitionSlide.values().size) {
            if (TypeTransitionSlide.values()[a].name == key) {
                typeTransitionSlide = TypeTransitionSlide.values()[a]
            }
        }

        return typeTransitionSlide
    }

    private fun getKeyEffect(key: String): TypeTransitionEffect? {
        var typeTransitionEffect: TypeTransitionEffect? = null
        for (a in 0 until TypeTransitionEffect.values().size) {
            if (TypeTransitionEffect.values()[a].name == key) {
                typeTransitionEffect = TypeTransitionEffect.values()[a]
            }
        }

        return typeTransitionEffect
    }

    /**
     * A miss returns null, and getTypeTransition turns that null into an exception through !!.
     */
    private fun getKeyCamera(key: String): TypeTransitionCamera? {
        var typeTransitionCamera: TypeTransitionCamera? = null
        for (a in 0 until TypeTransitionCamera.values().size) {
            if (TypeTransitionCamera.values()[a].name == key) {
                typeTransitionCamera = TypeTransitionCamera.values()[a]
            }
        }
        return typeTransitionCamera
    }

    private fun getKeyFilm(key: String): TypeTransitionFilm? {
        var typeTransitionFilm: TypeTransitionFilm? = null
        for (a in 0 until TypeTransitionFilm.values().size) {
            if (TypeTransitionFilm.values()[a].name == key) {
                typeTransitionFilm = TypeTransitionFilm.values()[a]
            }
        }
        return typeTransitionFilm
    }

    private fun getKeySlice(key: String): TypeTransitionSlice? {
        var typeTransitionSlice: TypeTransitionSlice? = null
        for (a in 0 until TypeTransitionSlice.values().size) {
            if (TypeTransitionSlice.values()[a].name == key) {
                typeTransitionSlice = TypeTransitionSlice.values()[a]
            }
        }
        return typeTransitionSlice
    }

    /**
     * Each values() call builds a new array, so this loop makes one per index, the same as the
     * lookups above.
     */
    private fun getKeyGlitch(key: String): TypeTransitionGlitch? {
        var typeTransitionGlitch: TypeTransitionGlitch? = null
        for (a in 0 until TypeTransitionGlitch.values().size) {
            if (TypeTransitionGlitch.values()[a].name == key) {
                typeTransitionGlitch = TypeTransitionGlitch.values()[a]
            }
        }
        return typeTransitionGlitch
    }
}
