/*
 * Shows a full-screen panel that lists home projects in a vertical RecyclerView and lets the user
 * pick projects for deletion. setListProject fills listHomeProject, which the adapter reads; both
 * adapter callbacks can reach checkContainsVideo, which flips each project's isSelect flag, keeps
 * mListVideoDelete in step and reports the count to the host activity. The pick-all bar is visible
 * while anything is selected, and it switches between its pick-all and unpick-all states.
 * mUiHomeActivity must be assigned before any click, list update or back handling, because every
 * one of those paths uses it.
 */
package g3.videov2.module.uihome.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.home.AllProjectAdapter
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.utils.UiHomeAppUtils

class AllProjectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the host activity; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mUiHomeActivity : UiHomeActivity
    var allProjectAdapter : AllProjectAdapter ?= null
    private val listHomeProject : ArrayList<HomeProject> = ArrayList()
    private var isSelectAll = false
    /**
     * Holds the same HomeProject instances as listHomeProject, never copies, so contains and
     * remove match entries by HomeProject equality.
     */
    var mListVideoDelete: ArrayList<HomeProject>

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_all_view_project,this,true)
        // listener() runs before mListVideoDelete is assigned below, but it only registers
        // callbacks, and those read the list later, on a click.
        listener()
        mListVideoDelete = ArrayList()
    }

    private fun loadAds(){
        // Requests a native ad into the panel's ad container each time the panel is shown.
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.llAdsHomeProject),InstanceConnectLibWithAds.nativeLagerItem)
    }

    fun show(value : Boolean){
        if (value){
            loadAds()
            findViewById<LinearLayout>(R.id.llRootViewAll).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.llRootViewAll).visibility = View.GONE
        }
    }

    fun isShow() : Boolean{
        return findViewById<LinearLayout>(R.id.llRootViewAll).visibility == View.VISIBLE
    }

    private fun listener() {
        // Setting a click listener makes the root clickable, so touches on the panel's empty space
        // are consumed and do not reach views behind it; the handler only prints false to standard
        // output.
        findViewById<LinearLayout>(R.id.llRootViewAll).setOnClickListener {
            print(false)
        }

        val imgBack = findViewById<ImageView>(R.id.imgBackViewAllProject)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(imgBack, object: OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                mUiHomeActivity.onBackPressed()
            }
        })

        val layoutPickAll = findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(layoutPickAll, object: OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                // Toggles between selecting every project and clearing the selection, then reports
                // the new count to the activity and redraws all rows.
                if (isSelectAll) {
                    setSelectList(false)
                    isSelectAll = false
                    mListVideoDelete.clear()
                    findViewById<TextView>(R.id.galleryFrgVideoTvPickAll).text = mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
                    findViewById<ImageView>(R.id.galleryFrgVideoImgPickAll).setImageResource(R.drawable.gallery_ic_pick_all)
                } else {
                    setSelectList(true)
                    isSelectAll = true
                    mListVideoDelete.clear()
                    // Selecting all puts every listed project into the delete list, so a later
                    // delete acts on the whole list.
                    mListVideoDelete.addAll(listHomeProject)
                    findViewById<TextView>(R.id.galleryFrgVideoTvPickAll).text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
                    findViewById<ImageView>(R.id.galleryFrgVideoImgPickAll).setImageResource(R.drawable.gallery_ic_pick_title)
                }
                mUiHomeActivity.visibleLayoutDeleteAllProject(mListVideoDelete.size)
                allProjectAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Replaces the list contents in place, because the adapter keeps a reference to
     * listHomeProject. An empty list closes the panel and ends selection mode; the first non-empty
     * list creates the adapter.
     */
    fun setListProject(listProject: ArrayList<HomeProject>) {
        listHomeProject.clear()

        if (listProject.isEmpty()){
            show(false)
            allProjectAdapter?.isSelected = false
            mListVideoDelete.clear()
            isSelectAll = false
            allProjectAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDeleteProject()
            return
        }

        listHomeProject.addAll(listProject)
        if(allProjectAdapter != null){
            allProjectAdapter?.notifyDataSetChanged()
        }else{
            initAdapterProject()
        }
    }

    private fun initAdapterProject() {
        // The context must be a UiHomeActivity, or these casts throw ClassCastException. In
        // selection mode, the first callback toggles the tapped row; otherwise it opens the
        // project through the activity's listener.
        allProjectAdapter = AllProjectAdapter(listHomeProject, UiHomeAppUtils().getScreenWidth(context as Activity), { model: HomeProject, position: Int ->
            if(allProjectAdapter?.isSelected!!){
                checkContainsVideo(position)
            }else{
                (context as UiHomeActivity).mOnHomeListener?.onClickItemProject(model)
            }
        }, { position: Int ->
            checkContainsVideo(position)
        })

        findViewById<RecyclerView>(R.id.rcViewAllProject)?.adapter = allProjectAdapter
        findViewById<RecyclerView>(R.id.rcViewAllProject)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Example with three projects and none selected: tapping row 0 adds it, so the size is 1. The
     * adapter enters selection mode with a full refresh, the bar appears, and because 1 is not 3
     * the bar resets to pick-all. After rows 1 and 2 are tapped, the size is 3, so the bar
     * switches to unpick-all.
     */
    private fun checkContainsVideo(position: Int) {
        // This flip is overwritten below, where membership in mListVideoDelete sets the final
        // flag.
        listHomeProject[position].isSelect = !listHomeProject[position].isSelect

        if (!mListVideoDelete.contains(listHomeProject[position])) {
            mListVideoDelete.add(listHomeProject[position])
            listHomeProject[position].isSelect = true
        } else {
            mListVideoDelete.remove(listHomeProject[position])
            listHomeProject[position].isSelect = false
        }

        if (mListVideoDelete.size > 0) {
            allProjectAdapter?.isSelected = true
            if (mListVideoDelete.size == 1){
                allProjectAdapter?.notifyDataSetChanged()
            }
            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDeleteAllProject(mListVideoDelete.size)
            if (mListVideoDelete.size == listHomeProject.size) {
                findViewById<ImageView>(R.id.galleryFrgVideoImgPickAll).setImageResource(R.drawable.gallery_ic_pick_title)
                findViewById<TextView>(R.id.galleryFrgVideoTvPickAll).text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
                isSelectAll = true
            } else {
                hideLayoutPickAll(false)
                isSelectAll = false
            }
        } else {
            // When the last selected row is cleared, the adapter leaves selection mode, and the
            // bar and the activity's delete layout are hidden.
            allProjectAdapter?.isSelected = false
            allProjectAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDeleteProject()
        }
        // Redraws the toggled row in every branch.
        allProjectAdapter?.notifyItemChanged(position)
    }

    private fun showLayoutPickAll() {
        findViewById<TextView>(R.id.galleryFrgVideoTvPickAll).text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility = VISIBLE
    }

    /**
     * Always resets the icon and text to the pick-all state; the bar is hidden only when the
     * argument is true.
     */
    private fun hideLayoutPickAll(isHideLayoutPick: Boolean){
        findViewById<ImageView>(R.id.galleryFrgVideoImgPickAll).setImageResource(R.drawable.gallery_ic_pick_all)
        findViewById<TextView>(R.id.galleryFrgVideoTvPickAll).text = mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (isHideLayoutPick){
            findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility = GONE
        }
    }

    /**
     * Leaves selection mode only while the pick-all bar is visible. Unlike onBackView, it does not
     * hide the activity's delete layout.
     */
    fun backHome(){
        if(findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility == VISIBLE){
            findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility = GONE
            mListVideoDelete.clear()
            setSelectList(false)
            allProjectAdapter?.isSelected = false
            allProjectAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sets the same selection flag on every project and refreshes the adapter.
     */
    private fun setSelectList(isSelect: Boolean) {
        for (i in 0 until listHomeProject.size) {
            listHomeProject[i].isSelect = isSelect
            allProjectAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Back handling goes one level at a time: first it ends selection mode, then it closes the
     * panel, and only when neither applies does it run onSuccess so the caller can continue.
     */
    fun onBackView(onSuccess: () -> Unit) {
        Log.d("LOC_VP_VIEW","view=${findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility}")
        if (findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility == VISIBLE) {
            findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility = GONE
            mListVideoDelete.clear()
            mUiHomeActivity.hideLayoutDeleteProject()
            setSelectList(false)
            allProjectAdapter?.isSelected = false
            allProjectAdapter?.notifyDataSetChanged()
        }else if(isShow()){
            show(false)
            mUiHomeActivity.hideLayoutDeleteProject()
        }else {
            onSuccess()
        }
    }

}
