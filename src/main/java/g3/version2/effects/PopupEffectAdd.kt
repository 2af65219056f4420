/*
 * Shows a popup for browsing video effect categories: a horizontal strip of titles above a
 * ViewPager2 with one page per category, plus close and apply buttons for the previewed effect.
 * onCreate binds the views, attaches the button handlers and fetches effect data through the
 * activity's apiFactory. On success it fills in the locally bundled categories, builds the title
 * adapter and then the page fragments; LoadingAndTryNow runs the same sequence again as its retry
 * action. Tapping a title changes the page, and each page change highlights the title, notifies
 * the page's fragment and scrolls the strip. A category passed to showDialog is selected at once
 * if the pages exist, or after they are built.
 */
package g3.version2.effects

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.BaseUI
import g3.version2.effects.adapter.TitleEffectAdapter
import g3.version2.effects.adapter.ViewPagerAdapter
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
import g3.version2.effects.fragment.PageEffectFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.support.LoadingAndTryNow
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.OnItemClickSticker

import java.util.ArrayList
import java.util.Locale

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupEffectAdd(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnItemClickSticker, () -> Unit, OnCustomClickListener {
    val tag: String = "PopupTextColor"

    /**
     * Last page index seen by autoScrollPositionTitle, compared with the new index to tell whether
     * the user moved forward or back.
     */
    private var positionState = 0

    private var viewPagerAdapter: ViewPagerAdapter? = null
    private var rcViewTitleEffect: RecyclerView? = null
    private var viewPageEffect: ViewPager2? = null
    private var imgCloseEffect: ImageView? = null
    private var imgApplyEffect: ImageView? = null
    private var controllerVideoEffects: ControllerEffects? = null
    /**
     * Filled by addFragment in listDataEffects order, so a pager position, a title position and a
     * category index all name the same entry.
     */
    private var listFragment: ArrayList<Fragment> = arrayListOf()
    /**
     * Set only in the success callback of fetchDataFromUrl; the build steps dereference
     * listDataEffects with !!, so they may run only after a successful fetch.
     */
    private var effectData: EffectData? = null

    /**
     * These interface methods do nothing here; the real click handling is installed on individual
     * views in listener and initAdapterTitle.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    override fun OnItemClick(position: Int) {
    }

    override fun invoke() {

    }

    override fun onCreate() {
        // Taken from CustomViewMain because mergeDataLocalWithServer builds each category manager
        // with this controller and dereferences it with !!.
        controllerVideoEffects = mainEditorActivity?.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects
        rcViewTitleEffect = layout?.findViewById(R.id.rcViewTitleEffect)
        viewPageEffect = layout?.findViewById(R.id.viewPageEffect)
        imgCloseEffect = layout?.findViewById(R.id.imgCloseEffect)
        imgApplyEffect = layout?.findViewById(R.id.imgApplyEffect)
        // The inherited apply buttons are hidden because this popup confirms or cancels through
        // imgApplyEffect and imgCloseEffect instead.
        btnApplyForAll?.visibility = View.INVISIBLE
        btnApply?.visibility = View.INVISIBLE
        // Must run after the findViewById calls above, since listener dereferences both image
        // views with !!.
        listener()

        // Created before the first fetch because fetchDataFromUrl calls startLoad on it with !!;
        // its lambda is the retry action and repeats the same fetch, merge and build sequence.
        loadingAndTryNow = LoadingAndTryNow(mainEditorActivity!!, layout!!, null) {
            fetchDataFromUrl {
                //fill data local
                mergeDataLocalWithServer()

                initAdapterTitle()
                addFragment()
            }
        }
        // Inside the callback the merge runs first, so local counts are in place before the
        // adapters read the data, and the title adapter exists before addFragment can trigger
        // onPageSelected.
        fetchDataFromUrl {
            //fill data local
            mergeDataLocalWithServer()
            initAdapterTitle()
            addFragment()
        }
    }

    /**
     * Close discards the previewed effect, while apply keeps it; both buttons hide the popup, and
     * hide resets the preview state.
     */
    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(imgCloseEffect!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {

                // Deletes the effect stored under keyEffectPreview before hide resets that key to
                // 0; calling hide first would delete with key 0 instead.
                mainEditorActivity?.managerEffects?.deleteEffectByKeyEffect(mainEditorActivity.managerEffects!!.keyEffectPreview)
                hide()
                onCancel()
                // Requests an interstitial ad gated by the time90s interval, with an empty
                // completion callback.
                InstanceConnectLibWithAds.showInterstitialWithTime({

                }, InstanceConnectLibWithAds.time90s)

            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(imgApplyEffect!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {

                // Nothing is deleted here, so the previewed effect stays in place when hide clears
                // the preview key and onApply runs.
                hide()
                onApply()
            }
        })


    }


    /**
     * Ends preview mode: the saved frame index becomes -1, the static CustomViewMain.isPreview
     * flag is cleared, the preview key drops to 0 and playback pauses.
     */
    override fun hide() {
        super.hide()
        mainEditorActivity?.managerEffects?.saveIndexFrameCurrentOfVideo = -1
        CustomViewMain.isPreview = false
        mainEditorActivity?.managerEffects?.keyEffectPreview = 0
        mainEditorActivity?.pausePreview()
    }

    internal fun addFragment() {
        // Each fragment gets its own category entry and also the whole effectData.
        for (i in 0 until effectData?.listDataEffects!!.size) {
            listFragment.add(PageEffectFragment(mainEditorActivity!!, effectData?.listDataEffects!![i], effectData!!))

        }
        viewPagerAdapter = ViewPagerAdapter(mainEditorActivity?.supportFragmentManager!!, listFragment, mainEditorActivity.lifecycle)
        viewPageEffect?.adapter = viewPagerAdapter
        // Registered once the adapter is set, so every later page change, including those caused
        // by selectCate or a title tap, runs this callback.
        viewPageEffect?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (listFragment[position] as PageEffectFragment).addNoty()
                titleEffectAdapter?.setIndexSelected1(position)
                autoScrollPositionTitle(position, effectData?.listDataEffects!!.size, rcViewTitleEffect!!)
            }
        })
        // Applies a category that showDialog asked for before the data arrived; selectCate clears
        // mCurrentCate once it finds a match.
        selectCate(mCurrentCate)

    }

    /**
     * Keeps nearby titles visible. With listSize 10, moving forward from 2 to 3 scrolls to 5,
     * because 3 < 8, while moving forward to 8 scrolls to 8 itself. Moving back from 5 to 4
     * scrolls to 3, and moving back to 1 scrolls to 0. An unchanged position takes the backward
     * branch.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    /**
     * Accessed with ?. from onPageSelected, so page changes that happen before the adapter exists
     * skip the highlight.
     */
    var titleEffectAdapter: TitleEffectAdapter? = null
    internal fun initAdapterTitle() {
        titleEffectAdapter = TitleEffectAdapter(mainEditorActivity!!, effectData?.listDataEffects!!)
        titleEffectAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // A title tap only moves the pager; the highlight and the strip scrolling then
                // come from onPageSelected.
                viewPageEffect?.currentItem = position
            }
        }
        rcViewTitleEffect?.adapter = titleEffectAdapter
        rcViewTitleEffect?.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Category name waiting to be selected; an empty string means none is pending.
     */
    private var mCurrentCate: String = ""

    /**
     * Compares each folder with cate, ignoring case in the default locale, so "glitch" matches
     * "Glitch". The first match becomes the current page and clears the pending name. If nothing
     * matches or no data is loaded, mCurrentCate stays set so addFragment can try again after the
     * fetch.
     */
    private fun selectCate(cate: String) {
        Log.d("TTTT", "selectCate: cate = $cate")
        if (cate.isNotEmpty() && effectData != null && effectData?.listDataEffects != null && effectData?.listDataEffects!!.isNotEmpty()) {
            var i = 0
            for (model in effectData?.listDataEffects!!) {
                if (model.folder?.lowercase(Locale.getDefault()) == cate.lowercase(Locale.getDefault())) {
                    viewPageEffect?.currentItem = i
                    mCurrentCate = ""
                    return
                }
                i++
            }
        }
    }

    // Fills total image count and effect class names for categories bundled with the app
    internal fun mergeDataLocalWithServer() {
        for (i in 0 until effectData?.listDataEffects!!.size) {
            val data = effectData?.listDataEffects!![i]
            // Only entries of type "LOCAL" are rewritten; all other entries keep the values
            // received from the server.
            if (data.type == "LOCAL") {
                // Folder names are matched with exact case here, unlike selectCate; a LOCAL entry
                // with an unlisted folder is left unchanged.
                when (data.folder) {
                    "Basic" -> {
                        // The manager is built only to read its listObject. If it holds 12 pairs,
                        // totalImage becomes 12 and listNameClass gets the 12 simple class names
                        // of each pair's first element, in the same order.
                        val itemObject = ManagerItemBasicEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Bling" -> {
                        val itemObject = ManagerItemBlingEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Dark" -> {
                        val itemObject = ManagerItemDarkEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Split" -> {
                        val itemObject = ManagerItemSplitEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Variety" -> {
                        val itemObject = ManagerItemVarietyEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Comic" -> {
                        val itemObject = ManagerItemComicEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Party" -> {
                        val itemObject = ManagerItemPartyEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Glitch" -> {
                        val itemObject = ManagerItemGlitchEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }

                    "Body" -> {
                        val itemObject = ManagerItemCateBodyEffect(mainEditorActivity!!, controllerVideoEffects!!)
                        data.totalImage = itemObject.listObject.size
                        val listNameClass = arrayListOf<String>()
                        for (i in 0 until data.totalImage!!) {
                            listNameClass.add(itemObject.listObject[i].first::class.java.simpleName)
                        }
                        data.listNameClass = listNameClass
                    }
                }
            }

        }
    }

    /**
     * Records the requested category and tries to select it at once; if the pages are not built
     * yet, addFragment selects it after the fetch.
     */
    fun showDialog(cate: String = "") {
        mCurrentCate = cate
        selectCate(mCurrentCate)
        show()
    }

    override fun show() {
        // fillData is empty here, so show only notifies the fragment of the current page and then
        // shows the popup.
        fillData()
        if (listFragment.isNotEmpty()) {
            (listFragment[viewPageEffect?.currentItem!!] as PageEffectFragment).addNoty()
        }
        super.show()
    }

    override fun fillData() {

    }

    var loadingAndTryNow: LoadingAndTryNow? = null


    /**
     * Starts the loading state, then asks the activity's apiFactory for effect data. On success it
     * stores the data, runs the caller's build steps and only then marks loading done. On failure
     * effectData is left as it was and loadFail is called. If apiFactory is null, no request is
     * made after startLoad.
     */
    private fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        loadingAndTryNow!!.startLoad()

        mainEditorActivity?.apiFactory?.getDataEffect(
            {
                effectData = it
                onFetchSuccess()
                loadingAndTryNow!!.loadDone()
            },
            {
                loadingAndTryNow!!.loadFail()
            }
        )
    }
}
