/*
 * Keeps an ordered set of effect items and runs them on each frame of the editor. Each item is
 * keyed by a Long taken from its data. The list fixes the draw order and the map is used for
 * lookup, so a key needs an entry in both to be drawn. Deletion removes the key from both and
 * frees pooled bitmaps only when no other registered item uses the same uri. It also builds cloned
 * data for saving, copies effect source files into a template folder and reloads video frames
 * after a ratio change. Each category manager is built with this controller.
 */
package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log

import g3.version2.effects.define.ItemVideoEffect
import g3.version2.effects.define.bodyeffects.body.ManagerItemCateBodyEffect
import g3.version2.effects.define.videoeffects.basic.ManagerItemBasicEffect
import g3.version2.effects.define.videoeffects.bling.ManagerItemBlingEffect
import g3.version2.effects.define.videoeffects.comic.ManagerItemComicEffect
import g3.version2.effects.define.videoeffects.dark.ManagerItemDarkEffect
import g3.version2.effects.define.videoeffects.glitch.ManagerItemGlitchEffect
import g3.version2.effects.define.videoeffects.party.ManagerItemPartyEffect
import g3.version2.effects.define.videoeffects.split.ManagerItemSplitEffect
import g3.version2.effects.define.videoeffects.variety.ManagerItemVarietyEffect
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.BitmapPoolPro

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import mylibsutil.util.UtilLib

class ControllerEffects(
    val mainEditorActivity: MainEditorActivity
) {

    companion object {
        const val DRAW_ALL_VIDEO = 0
        const val DRAW_ON_MAIN_VIDEO = 1
        const val DRAW_ON_OVERLAY_VIDEO = 2
    }

    val tag = "ControllerEffects"

    /**
     * Sets the draw order, which is insertion order. Adding the same key twice leaves it here
     * twice, so draw would run that item twice per frame.
     */
    var listKeyItemEffects = ArrayList<Long>()
    /**
     * The lookup side of the registry. Any key in the list with no entry here is logged and
     * skipped by the loops below.
     */
    var hasMapItemEffects = HashMap<Long, BaseItemEffect>()

    var bitmapPoolPro : BitmapPoolPro? = BitmapPoolPro()

    var managerItemCateBodyEffect : ManagerItemCateBodyEffect? = ManagerItemCateBodyEffect(mainEditorActivity, this)

    var managerItemBasicEffect : ManagerItemBasicEffect? = ManagerItemBasicEffect(mainEditorActivity, this)
    var managerItemGlitchEffect : ManagerItemGlitchEffect? = ManagerItemGlitchEffect(mainEditorActivity, this)
    var managerPartyItemEffect : ManagerItemPartyEffect? = ManagerItemPartyEffect(mainEditorActivity, this)
    var managerItemSplitEffect : ManagerItemSplitEffect? = ManagerItemSplitEffect(mainEditorActivity, this)
    var managerItemBlingEffect : ManagerItemBlingEffect? = ManagerItemBlingEffect(mainEditorActivity, this)
    var managerItemComicEffect : ManagerItemComicEffect? = ManagerItemComicEffect(mainEditorActivity, this)
    var managerItemDarkEffect : ManagerItemDarkEffect? = ManagerItemDarkEffect(mainEditorActivity, this)
    var managerItemVarietyEffect : ManagerItemVarietyEffect? = ManagerItemVarietyEffect(mainEditorActivity, this)

    /**
     * Key of the selected item. It is reset to 0 after deletion, so getItemEffectCurrent returns
     * null unless some item really uses key 0.
     */
    var indexKeyCurrent = 0L

    /**
     * Draws nothing unless the main view has a photo item for indexFrame. Otherwise each
     * registered effect draws in list order onto the shared canvases with the same paint.
     */
    fun draw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        val itemPhotoByIndex = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.getItemPhotoByIndexFrame(indexFrame)
        if (itemPhotoByIndex != null) {
            // Cleared before the effects run, so each frame starts with the body bitmap flag
            // false.
            itemPhotoByIndex.isDrawBitmapBody = false

            var i = 0
            val size = listKeyItemEffects.size
            while (i < size) {
                val key = listKeyItemEffects[i]
                if (hasMapItemEffects.containsKey(key)) {
                    val baseItemEffect = hasMapItemEffects[key]
                    if (baseItemEffect != null) {
                        baseItemEffect.draw(resource, canvasDraw, canvasEffect, indexFrame, paint)
                    }
                } else {
                    Log.e(tag, "draw -> key = $key not containsKey in hasMapItemEffects")
                }
                i++
            }
        }
    }

    /**
     * The key is appended to the end of the list, so the new item draws after every existing one.
     */
    fun addItemEffect(itemEffect: BaseItemEffect) {
        listKeyItemEffects.add(itemEffect.itemEffectData.keyInHasMap)
        hasMapItemEffects.put(itemEffect.itemEffectData.keyInHasMap, itemEffect)
        Log.d(tag, "addItemEffect -> key = ${itemEffect.itemEffectData.keyInHasMap} \t listKeyItemEffects.size = ${listKeyItemEffects.size}")
    }

    /**
     * Replaces the map entry under the same key without touching the list, so the item keeps its
     * draw position. A key not already in the list is stored but never drawn. The photo controller
     * then re-cuts the body with an empty callback.
     */
    fun updateIndexFrameForItem(itemEffect: BaseItemEffect) {
        hasMapItemEffects.put(itemEffect.itemEffectData.keyInHasMap, itemEffect)
        Log.d(tag, "updateIndexFrameForItem")

        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.cutBody(itemEffect.itemEffectData) {
        }
    }

    fun getItemEffectCurrent(): BaseItemEffect? {
        return hasMapItemEffects[indexKeyCurrent]
    }

    fun deleteItemEffectCurrent() {
        deleteItemEffectByKey(indexKeyCurrent)
        indexKeyCurrent = 0
    }

    /**
     * Unknown keys are ignored. For a known key, pool cleanup runs only when the item has a uri
     * and no other item shares that uri. The list and map removal and release() happen either way.
     */
    fun deleteItemEffectByKey(indexKeyNeedDelete: Long) {
        Log.d(tag, "deleteItemEffectCurrent -> indexKeyNeedDelete = $indexKeyNeedDelete")
        if (hasMapItemEffects.containsKey(indexKeyNeedDelete)) {
            val itemNeedDelete = hasMapItemEffects[indexKeyNeedDelete]
            val uri = itemNeedDelete?.itemEffectData?.uri
            if (uri != null) {
                if (itemNeedDelete != null) {
                    // Runs while the item is still registered, so the shared-uri check must skip
                    // the item itself.
                    if (isReleaseBitmapPoolPro(itemNeedDelete)) {
                        bitmapPoolPro?.removeList(uri)

                        if (itemNeedDelete is ItemVideoEffect) {
                            itemNeedDelete.releaseListFrame()
                        }
                    }
                }
            }
            listKeyItemEffects.remove(indexKeyNeedDelete)
            hasMapItemEffects.remove(indexKeyNeedDelete)
            itemNeedDelete?.release()
            Log.d(tag, "deleteItemEffectCurrent DONE -> indexKeyNeedDelete = $indexKeyNeedDelete")
        }
    }


    /**
     * Returns false as soon as another registered item has an equal uri. For example, if keys 1
     * and 2 both point to the same file, deleting 1 returns false at key 2 and the pooled bitmaps
     * stay for 2.
     */
    private fun isReleaseBitmapPoolPro(itemNeedDelete: BaseItemEffect): Boolean {
        var i = 0
        val size = listKeyItemEffects.size
        while (i < size) {
            val key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                val itemEffect = hasMapItemEffects[key]
                // Compared by equals, so the item being deleted never counts as sharing its own
                // uri.
                if (itemEffect != itemNeedDelete) {
                    val uri = itemNeedDelete.itemEffectData.uri
                    if (uri == itemEffect!!.itemEffectData.uri) {
                        return false
                    }
                }
            }
            i++
        }

        return true
    }

    fun getItemEffectByKey(indexKeyNeedFind: Long): BaseItemEffect? {
        return hasMapItemEffects[indexKeyNeedFind]
    }

    /**
     * Returns one clone per registered item, in draw order.
     */
    fun getListItemEffectData(): ArrayList<ItemEffectData> {
        val list = ArrayList<ItemEffectData>()
        var i = 0
        val size = listKeyItemEffects.size
        while (i < size) {
            val key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                // Saving the JSON and setting isReloadFromCache come before clone(), so the live
                // data and the copy both carry the flag.
                hasMapItemEffects[key]?.saveJsonObjectDataOfItem()
                hasMapItemEffects[key]?.itemEffectData?.isReloadFromCache = true
                val itemEffectData = hasMapItemEffects[key]?.itemEffectData!!.clone()
                list.add(itemEffectData)
            } else {
                Log.e(tag, "draw -> key = $key not containsKey in hasMapItemEffects")
            }
            i++
        }
        return list
    }

    //  Copy file của video effects vào folder template
    fun saveVideoEffectForTemplate(pathFolderSaveTemplate: String) {
        var i = 0
        val size = listKeyItemEffects.size
        while (i < size) {
            val key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                val item = hasMapItemEffects[key]
                if (item != null) {
                    if(item.itemEffectData.uri.length > 0) {
                        val formatOfFile = AppUtil.getFormatOfFile(item.itemEffectData.uri)
                        if (formatOfFile != null) {
                            val videoName = "${UtilLib.getInstance().md5(item.itemEffectData.uri)}.$formatOfFile"
                            val fullPath = "$pathFolderSaveTemplate/$videoName"

                            Log.d(tag, "fullPath VideoEffects = $fullPath")
                            val fileTemp = File(item.itemEffectData.uri)
                            if (fileTemp.exists()) {
                                fileTemp.copyTo(File(fullPath), overwrite = true)
                            }
                        }
                    }
                }
            } else {
                Log.e(tag, "draw -> key = $key not containsKey in hasMapItemEffects")
            }
            i++
        }
    }

    /**
     * Works in two passes around release(). The first pass marks every video item as not drawable
     * before its bitmaps are freed. The second pass reloads each video item's frame list with an
     * empty callback.
     */
    fun updateEffectWhenRatioVideoChange() {
        var i = 0
        val size = listKeyItemEffects.size
        while (i < size) {
            val key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                val item = hasMapItemEffects[key]     //  ItemEffect
                if (item != null) {
                    if (item is ItemVideoEffect) {
                        item.itemEffectData.isDraw = false
                    }
                }
            }
            i++
        }

        //  free tất cả bitmap của từng effect
        release()

        i = 0
        Log.d(tag, "updateEffectWhenRatioVideoChange 1")
        val size1 = listKeyItemEffects.size
        while (i < size1) {
            val key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                val item = hasMapItemEffects[key]  //  ItemEffect
                if (item != null) {
                    if (item is ItemVideoEffect) {
                        item.reloadListFrame{

                        }
                    }
                }
            }
            i++
        }
    }


    /**
     * Frees the pool and every registered item but keeps the list and map. The items therefore
     * stay registered and can reload their frames afterwards, as updateEffectWhenRatioVideoChange
     * does.
     */
    fun release() {
        bitmapPoolPro?.release()

        for (key in listKeyItemEffects) {
            if (hasMapItemEffects.containsKey(key)) {
                hasMapItemEffects[key]?.release()
            }
        }
    }

}
