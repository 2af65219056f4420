/*
 * Shows one effect category as a five-column grid and applies the tapped effect to the editor.
 * Local items are built directly from the category's in-code effect list, chosen by the folder
 * name. Server items are downloaded as an .m4v into app storage, or taken from that storage if
 * already there, and then a timeline item is created from the file. While this runs, a circular
 * progress bar per link, held in the shared companion map, is moved by both the download callback
 * and a 130 ms ticker. onActivityCreated must run before any click, because it resolves the
 * controller, timeline manager and download root that the click handlers depend on.
 */
package g3.version2.effects.fragment

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.version2.effects.ControllerEffects
import g3.version2.effects.adapter.EffectDataAdapter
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
import g3.version2.effects.entities.EffectData
import g3.version2.effects.entities.ItemDataEffect
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.text.font.TextOnDownloadFile
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

class PageEffectFragment : Fragment {
    private val mainEditorActivity: MainEditorActivity
    /**
     * Supplies the folder name that picks the category and names download paths; its
     * listPositionDownload records positions with a download under way.
     */
    private val itemDataEffect: ItemDataEffect
    private var controllerVideoEffects: ControllerEffects? = null

    private val effectData: EffectData
    private var effectDataAdapter: EffectDataAdapter? = null

    var countDownTimer: CountDownTimer? = null
    /**
     * Holds the progress ticker started by loadTime; it is disposed before a new ticker starts and
     * when a server item finishes.
     */
    var disposable: Disposable? = null

    /**
     * Running tick count, reset to 0 by each loadTime call and raised by 10 per tick.
     */
    var progress: Int = 0

    /**
     * Lets only one server item be created at a time; set before newItemLocal and cleared in its
     * callback on the UI thread.
     */
    private var isCreateItemEffect: Boolean = false

    private var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null

    /**
     * Empty until onActivityCreated sets it to the absolute path of FOLDER_EFFECT under filesDir.
     */
    var mPathFolderDownload = ""
    private val mNetworkConnectivity: NetworkConnectivity
    /**
     * Positions whose server download is pending in this fragment, kept without duplicates; a
     * server item is only created once this list is empty.
     */
    private val listStackPositionDownload = arrayListOf<Int>()

    constructor(mainEditorActivity: MainEditorActivity, itemDataEffect: ItemDataEffect, effectData: EffectData) : super() {
        this.mainEditorActivity = mainEditorActivity
        this.itemDataEffect = itemDataEffect
        this.effectData = effectData
        // The network checker is built eagerly from the activity passed in, not from the
        // fragment's attached context.
        mNetworkConnectivity = NetworkConnectivity(AppExecutors(), mainEditorActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the grid inside it is looked up later in initAdapter through
        // view.
        return layoutInflater.inflate(R.layout.layout_effect_fragment, container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Null if CustomViewMain is not found, yet the click handlers force-unwrap this value.
        controllerVideoEffects = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects
        // Throws if managerEffects or its timeline manager is still null at this point.
        managerCustomViewItemInTimeLine = mainEditorActivity.managerEffects?.managerCustomViewItemInTimeLine!!
        mPathFolderDownload = createSaveFolderFontDownload(mainEditorActivity)
        initAdapter(effectData)
    }

    fun addNoty(){
        // -1 clears the selection, and the full redraw drops any tick on the old cell.
        effectDataAdapter?.setItemSelect(-1)
        effectDataAdapter?.notifyDataSetChanged()
    }

    private fun createSaveFolderFontDownload(mAct: Activity): String {
        val file: File = File(mAct.filesDir, "FOLDER_EFFECT")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    private fun initAdapter(effectData: EffectData){
        // Square cell side as a fraction of screen width; for a 1080 px wide screen, 1080 ×
        // 0.15277778 gives 165 px.
        val size = (AppUtil.getWidthScreen(mainEditorActivity) * 0.15277778f).toInt()
        // The first callback serves server items with link and position, ignoring its list
        // argument; the second serves local items by position only.
        effectDataAdapter = EffectDataAdapter(effectData, itemDataEffect, size, size, { int, link, list ->
            itemClickSever(link, int)
        }, { int ->
            itemClickLocal(int)
        })
        // view is set by now because onActivityCreated runs after onCreateView returns.
        val rcViewDataEffect = view?.findViewById<RecyclerView>(R.id.rcViewDataEffect)
        rcViewDataEffect?.layoutManager = GridLayoutManager(context, 5)
        rcViewDataEffect?.adapter = effectDataAdapter

    }

    private fun itemClickSever(link: String, position: Int){
        if (!listStackPositionDownload.contains(position)){
            listStackPositionDownload.add(position)
        }
        // Unlike the stack above, this list gets an entry on every click with no duplicate check.
        itemDataEffect.listPositionDownload.add(position)
        downloadEffect(link, itemDataEffect.folder.toString(), position, { pathFileEffect, pathFolderEffect ->
            loadTime({ tick ->
                if (managerDownload.containsKey(link)){
                    Log.d("TAG_VP_PRO", "itemClickSever")
                    val o = managerDownload[link]!!
                    var pro = o.progress + tick
                    if (pro > 95){
                        pro = 95
                    }
                    addProgress(link, pro)
                }
            }, {
            })
            listStackPositionDownload.remove(position)
            // Only the last pending download builds a timeline item; earlier ones finishing while
            // others remain go to the else branch.
            if (listStackPositionDownload.size == 0 && !isCreateItemEffect){
                isCreateItemEffect = true
                // The item is named from the category's English name and the position, and is
                // tagged as coming from "SERVER".
                ItemVideoEffect(mainEditorActivity, controllerVideoEffects!!).newItemLocal(mainEditorActivity, controllerVideoEffects!!, managerCustomViewItemInTimeLine!!, pathFileEffect,
                    pathFolderEffect, itemDataEffect.nameEn + " " + position, "SERVER", position) {
                    // The completion work is posted to the UI thread before it touches the adapter
                    // and the progress bar.
                    mainEditorActivity.runOnUiThread{
                        itemDataEffect.listPositionDownload.remove(position)
                        countDownTimer?.cancel()
                        effectDataAdapter?.setShowTick(true)
                        effectDataAdapter?.setItemSelect(position)
                        // Fills the bar to 100, and the dispose below stops the ticker so it
                        // cannot pull the bar back to 95.
                        addProgress(link, 100)
                        disposable?.dispose()
                        isCreateItemEffect = false
                    }
                }
            }else{
                // Here the file is ready but no item is created for this position; the cell is
                // only marked done and its bar filled.
                itemDataEffect.listPositionDownload.remove(position)
                countDownTimer?.cancel()
                effectDataAdapter?.setShowTick(true)
                addProgress(link, 100)
                effectDataAdapter?.notifyItemChanged(position)
                disposable?.dispose()
            }
        }, {
            // On failure the position leaves both pending lists and its cell is redrawn.
            listStackPositionDownload.remove(position)
            itemDataEffect.listPositionDownload.remove(position)
            effectDataAdapter?.notifyItemChanged(position)
        })
    }

    private fun itemClickLocal(position: Int){
        val data = ItemEffectData()
        data.positionInAdapter = position
        // The effect starts at the video frame currently saved in managerEffects; force-unwrapped,
        // so a null there throws.
        data.startIndexFrame = mainEditorActivity.managerEffects?.saveIndexFrameCurrentOfVideo!!
        // The folder name picks which manager's listObject supplies the effect at this position;
        // any other folder does nothing, and an out-of-range position throws.
        when(itemDataEffect.folder){
            "Body" -> {
                val cate = ManagerItemCateBodyEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Body"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                    // After a 12 ms delay on the main looper, the preview is paused, the new
                    // effect is looked up by data.keyInHasMap, and if it has data, cutBody runs
                    // and then plays its preview.
                    Handler(Looper.getMainLooper()).postDelayed({
                        mainEditorActivity.pausePreview()
                        val effect = controllerVideoEffects?.getItemEffectByKey(data.keyInHasMap)
                        if (effect?.itemEffectData != null) {
                            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.cutBody(data){ effect.playPreview(effect) }
                        }
                    }, 12)
                }
            }
            "Dark" -> {
                val cate = ManagerItemDarkEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Dark"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
            "Basic" -> {
                val cate = ManagerItemBasicEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Basic"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
            "Bling" -> {
                val cate = ManagerItemBlingEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Bling"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
            "Comic" -> {
                val cate = ManagerItemComicEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Comic"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
            "Party" -> {
                val cate = ManagerItemPartyEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Party"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
            "Variety" -> {
                val cate = ManagerItemVarietyEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Variety"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
            "Split" -> {
                val cate = ManagerItemSplitEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Split"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
            "Glitch" -> {
                val cate = ManagerItemGlitchEffect(mainEditorActivity, controllerVideoEffects!!)
                data.keyEffect = "Glitch"
                cate.listObject[position].first.newItem(mainEditorActivity, controllerVideoEffects!!,
                    managerCustomViewItemInTimeLine!!, data){
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance: maps a download link to its progress bar, so progress survives
         * across fragments of different categories.
         */
        val managerDownload = HashMap<String, CircleProgressBar>()
    }

    private fun addProgress(link: String, pro: Int) {
        // Links with no bar, and bars no longer attached to a window, are skipped without error.
        if (managerDownload.containsKey(link)) {
            val circleProgressBar = managerDownload[link]!!
            if (circleProgressBar.isAttachedToWindow){
                circleProgressBar.setProgress(pro)
            }
        }
    }

    private fun loadTime(onTick: (Int) -> Unit, onFinish: () -> Unit) {
        progress = 0
        // Disposing first keeps a single ticker alive, so two taps do not double the tick rate.
        disposable?.dispose()
        // The interval runs until disposed; observeOn moves each emission to the main thread so
        // onTick can touch views, and onFinish is never called here.
        disposable = Observable.interval(130, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                progress += 10
                onTick(progress)
            }
    }

    private fun downloadEffect(linkDownloadFull: String, nameFolder: String, position: Int, onSuccess: (String, String) -> Unit, onFail: () -> Unit){
        // For folder "Dark" and position 3 this gives <root>/Dark/3, with the file at
        // <root>/Dark/3/Dark.m4v.
        val pathFolderEx = "$mPathFolderDownload/$nameFolder/$position"
        val pathFileEx = "$mPathFolderDownload/$nameFolder/$position/$nameFolder.m4v"

        // A file already present skips the network and calls onSuccess at once, on the calling
        // thread.
        if (File(pathFileEx).exists()) {
            onSuccess(pathFileEx, pathFolderEx)
        } else {
            mNetworkConnectivity.checkInternetConnection {
                // The connectivity result is moved to the UI thread before the toasts and the
                // download start.
                mainEditorActivity.runOnUiThread {
                    if (it) {
                        // Arguments are URL, target folder, file name and extension; the callbacks
                        // that follow handle success, progress and error.
                        TextOnDownloadFile.downloadFileFromServer(linkDownloadFull, pathFolderEx, nameFolder, ".m4v", { _ ->
                            onSuccess(pathFileEx, pathFolderEx)
                        }, {
                            if (managerDownload.size > 0 && managerDownload.containsKey(linkDownloadFull)) {
                                val circleProgressBar = managerDownload.get(linkDownloadFull)!!
                                if (circleProgressBar.isAttachedToWindow){
                                    // The bar is set to half the reported download value, leaving
                                    // the rest of the range to the ticker started after success.
                                    circleProgressBar.setProgress(it / 2)
                                }
                            }
                        }, {
                            // A download error shows a toast and then runs onFail, which clears
                            // the position from the pending lists.
                            Toast.makeText(mainEditorActivity, mainEditorActivity.resources.getString(R.string.mg_to_text_load_data_error), Toast.LENGTH_SHORT).show()
                            onFail()
                        })
                    } else {
                        // Without a connection, nothing is downloaded; a toast is shown and onFail
                        // runs.
                        Toast.makeText(mainEditorActivity, mainEditorActivity.resources.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                        onFail()
                    }
                }
            }
        }
    }

}
