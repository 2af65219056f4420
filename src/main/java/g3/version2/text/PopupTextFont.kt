/*
 * Shows a four-column grid of fonts for the selected text sticker and applies the tapped font to
 * it. The list is built off the main thread from two leading empty entries, the bundled asset
 * fonts and the fonts unpacked from downloads. The shared arrayList field holds it, and each build
 * clears and refills that field. A tap on the first cell opens the online font layout, whose
 * callback rebuilds the list through reloadFont. Any other tap passes that entry's path and index
 * to the sticker controller. The highlighted cell follows the sticker's stored font index.
 */
package g3.version2.text

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.text.font.CustomTextLayoutFont
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.FontTextStickerAdapter
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import java.io.File
import java.io.IOException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibKotlin

class PopupTextFont(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    val tag: String = "PopupTextColor"

    private var fontTextStickerAdapter: FontTextStickerAdapter? = null
    private var recyclerViewListFontTextSticker: RecyclerView? = null


    override fun onCreate() {
        btnApplyForAll?.visibility = View.INVISIBLE
        btnApply?.visibility = View.INVISIBLE
        recyclerViewListFontTextSticker = layout?.findViewById(R.id.recyclerViewListFontTextSticker)
        // The cell size is a fixed fraction of the screen width, despite the variable's name; the
        // font preview size is half of it, truncated to Int.
        val screenHeight = mainEditorActivity?.let { AppUtil.getWidthScreen(it) * 0.20833333f }
        val sizeFont = screenHeight?.div(2)?.toInt()

        // The adapter starts empty; the coroutine below fills it once the font list has been
        // built.
        fontTextStickerAdapter = FontTextStickerAdapter(
            mainEditorActivity!!,
            ArrayList(),
            screenHeight!!.toInt(),
            sizeFont!!
        ).apply {
            onItemClick = object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    // The first item opens the online font list
                    if (position == 0) {
                        if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                            val customTextLayoutFont: CustomTextLayoutFont =
                                mainEditorActivity.findViewById(R.id.customTextLayoutFont)
                            customTextLayoutFont.visibility = View.VISIBLE
                            showListFontOnline()
                        } else {
                            Toast.makeText(
                                mainEditorActivity,
                                mainEditorActivity.resources.getString(R.string.general_util_no_internet),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        val customViewMain =
                            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
                        // The adapter index is passed along with the path, so the sticker's stored
                        // font index matches the grid position that fillData later highlights.
                        customViewMain?.controllerTextSticker?.setTypeFace(
                            fontTextStickerAdapter?.listData!![position],
                            position
                        )

                        // Redraws the timeline so the new typeface shows at once.
                        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                    }
                }
            }
        }
        recyclerViewListFontTextSticker?.adapter = fontTextStickerAdapter
        recyclerViewListFontTextSticker?.layoutManager = GridLayoutManager(mainEditorActivity, 4)
        // Building the list reads assets and the file system, so it runs on a background
        // coroutine; only the adapter update is posted to the UI thread.
        GlobalScope.launch {
            val arrayIndexData = addFont()
            mainEditorActivity.runOnUiThread {
                fontTextStickerAdapter!!.listData.clear()
                fontTextStickerAdapter!!.listData.addAll(arrayIndexData)
                // Throws if no sticker is selected, because of the closing non-null assertion.
                fontTextStickerAdapter!!.positionSelect = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.getItemSticker()?.itemStickerData?.indexFont!!
                fontTextStickerAdapter!!.notifyDataSetChanged()
            }
        }
    }

    fun notifyChange(){
        // Unlike fillData, this does nothing when no sticker or index is available.
        val indexFont = mainEditorActivity?.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.getItemSticker()?.itemStickerData?.indexFont
        indexFont?.let { fontTextStickerAdapter?.selectPosition(it) }
    }
    /**
     * This is the callback from the online font layout. It rebuilds the list on the UI thread, so
     * the asset listing and the directory walk run there.
     */
    fun reloadFont(){
        mainEditorActivity?.runOnUiThread {
            fontTextStickerAdapter?.listData?.clear()
            fontTextStickerAdapter?.listData?.addAll(addFont())

            fontTextStickerAdapter?.positionSelect = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.getItemSticker()?.itemStickerData?.indexFont!!
            fontTextStickerAdapter?.notifyDataSetChanged()
        }
    }

    private fun showListFontOnline() {
        val customTextLayoutFont: CustomTextLayoutFont? =
            mainEditorActivity?.findViewById(R.id.customTextLayoutFont)
        customTextLayoutFont!!.findViewById<CustomTextLayoutFont>(R.id.customTextLayoutFont).createView { pathFolder ->
            reloadFont()
        }
    }

    /**
     * The list is shared by every build. The caller copies it into the adapter's own list before
     * the next build clears it.
     */
    val arrayList = arrayListOf<String>()

    /**
     * Clearing the shared list first stops repeated builds from piling up duplicate entries.
     */
    private fun addFont(): ArrayList<String> {
        arrayList.clear()
        initListFont(mainEditorActivity!!, "FontTextSticker")
        arrayList.addAll(getAllFontDownload())
        return arrayList
    }

    /**
     * For example, with assets a.ttf and b.ttf under FontTextSticker, the result is ["", "",
     * "assetsFontTextSticker/a.ttf", "assetsFontTextSticker/b.ttf"], since "assets" is joined to
     * the path with no separator.
     */
    private fun initListFont(activity: MainEditorActivity, path: String): ArrayList<String> {
        arrayList.add("")
        try {
            val listFonts: Array<String> = activity.assets.list(path)!!
            if (listFonts.isNotEmpty()) {
                listFonts.forEach {
                    val filePath = "$path/$it"
                    arrayList.add("assets$filePath")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The list starts with two empty entries
        arrayList.add(0, "")
        return arrayList
    }

    /**
     * Walks three levels under the unzip folder in filesDir and returns the full path of every
     * third-level entry.
     */
    private fun getAllFontDownload(): ArrayList<String> {
        val arr = ArrayList<String>()
        val fontDirs = File(
            mainEditorActivity!!.filesDir,
            CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP.toString()
        )
        if (fontDirs.exists()) {
            for (dir in fontDirs.list()) {
                // The folder path is built by appending the name to INTERNAL_FONT_FOLDER_UNZIP as
                // a string, so whether there is a separator depends on that constant.
                for (internalDir in File(
                    mainEditorActivity.filesDir,
                    CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + dir
                ).list().orEmpty()) {
                    for (fontDir in File(
                        mainEditorActivity.filesDir,
                        CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + "$dir/$internalDir"
                    ).list().orEmpty()) {
                        val fontName = File(
                            mainEditorActivity.filesDir,
                            CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + "$dir/$internalDir/$fontDir"
                        )
                        try {
                            arr.add(fontName.path)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
        return arr
    }

    /**
     * The selection is refreshed before the popup appears, so reopening it reflects the current
     * sticker's font.
     */
    override fun show() {
        fillData()
        super.show()
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {

    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    /**
     * Marks the sticker's current font index as selected and scrolls the grid so that cell is
     * visible.
     */
    override fun fillData() {
        val indexFont = mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain)
            .controllerTextSticker.getIndexFont()
        Log.d("LOC_VP_FONT", "indexFont=$indexFont")
        fontTextStickerAdapter?.setIndexSelected1(indexFont, false)
        fontTextStickerAdapter?.positionSelect = indexFont
        fontTextStickerAdapter?.notifyDataSetChanged()
        recyclerViewListFontTextSticker?.scrollToPosition(indexFont)
    }

    /**
     * The selection is reset to the first cell before the base class handles going back.
     */
    override fun onBack() {
        fontTextStickerAdapter?.selectPosition(0)
        fontTextStickerAdapter?.notifyDataSetChanged()
        super.onBack()
    }
}
