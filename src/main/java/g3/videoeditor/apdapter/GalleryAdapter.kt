/*
 * Shows the files of one folder as fixed-size thumbnail cards, each with its last-modified date
 * and a delete action. The constructor optionally builds a single native-ad container and then
 * loads data, and resume repeats the load. The load lists the folder on a background coroutine,
 * reverses the list and swaps it in on the UI thread. Binding sizes each card, loads a frame
 * thumbnail with Glide, moves the shared ad view into the row at position 1 and fills the date.
 * Deleting removes the file and then its row, and it calls the empty-list listener when the last
 * item goes.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupDelete
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * widthItem and heightItem are written into each card's layout params at bind time, so every card
 * gets the same size whatever the XML says.
 */
class GalleryAdapter(
    private val activity: Activity,
    pathFolderParam: String,
    private val widthItem: Int,
    private val heightItem: Int
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    var onItemClick: OnItemClickSticker? = null
    /**
     * loadData reads this path each time it runs, so after changing it a call to resume lists the
     * new folder.
     */
    var pathFolder : String = ""
    /**
     * loadData replaces this list as a whole, and deleteItem removes single entries from it;
     * getItemCount and every bind read it.
     */
    private var listFiles = ArrayList<File>()

    var layoutAds : LinearLayout? = null
    /**
     * This must be assigned from outside before deleteItem can use it; deleteItem checks
     * isInitialized, so leaving it unset skips the call and does not throw.
     */
    lateinit var galleryAdapterShowTabCreateNowGalleryListener : () -> Unit

    init {
        pathFolder = pathFolderParam
        // The ad container is built once per adapter and only when InApp.isVip() is false;
        // otherwise it stays null, and binding never shows the ad row.
        if (!InApp.isVip()) {
            layoutAds = LinearLayout(activity)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutAds?.orientation = LinearLayout.VERTICAL
            layoutAds?.layoutParams = params
            InstanceConnectLibWithAds.loadAdsNative(
                layoutAds!!,
                InstanceConnectLibWithAds.nativeSmall
            )
        }
        loadData()
    }

    fun resume(){
        loadData()
    }

    private fun loadData() {
        GlobalScope.launch {
            val newList = ArrayList<File>()

            val directory = File(pathFolder)
            if (directory.isDirectory) {
                val files = directory.listFiles()
                // File.listFiles returns null when the path cannot be read, so an unreadable or
                // empty folder leaves the adapter with zero items.
                if (files != null && files.isNotEmpty()) {
                    newList.addAll(files.toList())
                }
            }

            // The listing order is reversed, so [a, b, c] becomes [c, b, a].
            newList.reverse()
            // The list is swapped and notifyDataSetChanged is called together on the main thread,
            // so the RecyclerView never sees a new list without a notify.
            activity.runOnUiThread {
                listFiles = newList
                notifyDataSetChanged()
            }
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_gallery, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (onItemClick != null) {
                    onItemClick?.OnItemClick(position)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnThreeDot, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                Log.d("GalleryAdapter", "click btnThreeDot")
                // The file is deleted only from the popup's confirm callback, using the position
                // captured when this row was bound.
                PopupDelete(activity , activity) {
                    deleteItem(position)
                }.show()
            }
        })

        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightItem
        // Glide's frame option takes microseconds, so video files show the frame at 100 µs instead
        // of a full decode.
        val options = RequestOptions().frame(100)

        Glide.with(activity)
            .asBitmap()
            .load(listFiles[position].path)
            .apply(options)
            .into(viewHolder.imageView)

        // native ad shown in the second item
        if (position == 1 && layoutAds != null && !InApp.isVip()) {
            // There is only one ad view, and it is placed only in the row at position 1; every
            // other row hides its ad card.
            viewHolder.cardViewAds.visibility = View.VISIBLE
            viewHolder.layoutAds.removeAllViews()
            val oldParent = layoutAds?.parent
            // A View can have only one parent, and addView throws if it still has one, so the ad
            // view is detached from the row that held it before.
            if (oldParent != null) (oldParent as ViewGroup).removeAllViews()
            viewHolder.layoutAds.addView(layoutAds)

        } else {
            viewHolder.cardViewAds.visibility = View.GONE
        }


        val v1 = File(listFiles[position].path)
        //last Modified
        val date = Date(v1.lastModified())
        val df2 = DateFormat.getDateTimeInstance()
        val fileDateCreated = df2.format(date)

        viewHolder.txtDate.text = fileDateCreated

    }

    internal fun deleteItem(positionNeedDelete: Int) {
        // Out-of-range positions are ignored: for size 3, only positions 0 to 2 go on to delete.
        if (positionNeedDelete > -1 && listFiles.size != 0 && positionNeedDelete < listFiles.size) {
            val o = listFiles[positionNeedDelete]
            val isDelete = o.delete()
            Log.d("GalleryAdapter", "isDelete = $isDelete")
            // On a failed delete the list is left unchanged and only a failure message is shown.
            if (isDelete) {
                listFiles.removeAt(positionNeedDelete)
                notifyDataSetChanged()
                //cho nay phai check neu ma danh sach khong co item nao thi moi hien ra tab
                if(listFiles.size == 0 && ::galleryAdapterShowTabCreateNowGalleryListener.isInitialized)
                    galleryAdapterShowTabCreateNowGalleryListener.invoke()
            } else {
                mylibsutil.util.T.show(R.string.message_delete_fail)
            }
        }
    }

    override fun getItemCount(): Int {
        return listFiles.size
    }

    /**
     * This has no bounds check, so a position outside 0 until itemCount throws.
     */
    fun getPathByPosition(position: Int): String {
        return listFiles[position].path
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: CardView = view.findViewById(videotogif.gifconverter.R.id.rootView)
        val imageView: ImageView = view.findViewById(videotogif.gifconverter.R.id.imageView)
        val txtDate: TextView = view.findViewById(R.id.txtDate)
        val btnThreeDot: LinearLayout = view.findViewById(R.id.btnThreeDot)
        val layoutAds: LinearLayout = view.findViewById(g3.module.cropmagic.R.id.layoutAds)
        val cardViewAds: CardView = view.findViewById(R.id.cardViewAds)
    }
}
