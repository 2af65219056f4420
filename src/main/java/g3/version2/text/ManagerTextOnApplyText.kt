/*
 * Applies text the user entered. In add mode it creates a new text sticker. In update mode it
 * rewrites the current canvas sticker's text and the matching timeline title. The work runs in a
 * GlobalScope coroutine between showLoading and hideLoading, while the sticker tools are shown at
 * once on the calling thread.
 */
package g3.version2.text

import android.util.Log
import g3.version2.template.TextTemplateAdapter
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OnApplyText(private val mainEditorActivity: MainEditorActivity, private val text: ManagerText) : (String) -> Unit {
    override fun invoke(str: String) {
        mainEditorActivity.showLoading(true)
        GlobalScope.launch {
            if (!text.isUpdateText) {
                Log.d(text.tag, "onApplyText call addStickerTypeText")
                text.createTextSticker(str) {
                    // If the timeline holds zero items once creation finishes, the text manager is
                    // hidden.
                    if (text.managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                        text.hide()
                    }
                }
            } else {
                // The flag is cleared first, so the next apply goes to the add branch unless it is
                // set again.
                text.isUpdateText = false
                val itemText = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemStickerCurrent()

                itemText?.also { itemSticker ->
                    itemSticker.updateText(str)
                    text.managerCustomViewItemInTimeLine?.updateTextTitle(
                        itemSticker.itemStickerData.id,
                        str
                    )
                    TextTemplateAdapter.onNotificationDataChange()
                }
                mainEditorActivity.refreshDraw()
            }
            mainEditorActivity.hideLoading()
        }
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.toolsSticker.showTools(true)
    }
}
