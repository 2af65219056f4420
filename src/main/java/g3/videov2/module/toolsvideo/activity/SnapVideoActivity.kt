/*
 * Captures still frames from the playing video, shows them in a horizontal strip and writes them
 * out as JPEG files. A tap on the snap button grabs the frame at the current playback position on
 * an IO thread, then appends it to listImageSnap on the main thread. Each change to that list is
 * followed by an adapter notify call and checkShowRemoveAll. saveClick pauses playback, shows the
 * render dialog with the first snap as its cover, saves each bitmap under mPathOut and reports the
 * saved paths through callBack after a two-second delay. Both subscriptions are added to
 * snapDisposables, which onDestroy disposes.
 */
package g3.videov2.module.toolsvideo.activity

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.adapter.SnapVideoListAdapter
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.entities.SnapVideoModel
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class SnapVideoActivity : BasePlayVideoActivity() {

    /**
     * Receives the outcome of saveClick; every call goes through a safe call, so when this is null
     * the results are dropped without error.
     */
    var callBack: ISnapVideoInterface? = null
    var mWidthItem = 0
    var adapter: SnapVideoListAdapter? = null
    /**
     * The adapter gets this list in initListView, and the code below only adds to it or clears it,
     * never reassigns it.
     */
    var listImageSnap = ArrayList<SnapVideoModel>()
    /**
     * Cleared at the start of each save, then filled with the paths that were written; this same
     * list is what onSaveSuccess receives.
     */
    var listPathImage = ArrayList<String>()
    private val snapDisposables = CompositeDisposable()

    interface ISnapVideoInterface {
        fun onSaveSuccess(listPathImage: ArrayList<String>)
        fun onSaveFailured(error: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun getLayoutChild(): View {
        return LayoutInflater.from(this).inflate(R.layout.snap_video_children_layout, null, false)
    }

    private fun initView() {
        // toInt truncates, so a 1080 px wide screen gives 199 (1080 × 0.185 = 199.8), or 179 on a
        // small device (1080 × 0.166 = 179.28).
        mWidthItem =
            if (ToolsVideoUtils.isSmallDevice())
                (ToolsVideoUtils.displayMetrics.widthPixels * 0.166f).toInt()
            else
                (ToolsVideoUtils.displayMetrics.widthPixels * 0.185f).toInt()
        // Must run after mWidthItem is set, because the adapter receives the item width when it is
        // constructed.
        initListView()
        initDialogRender()
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById(R.id.snapVideoBtnSnap),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    val rx = BaseRx()
                    rx.composite.add(Observable.create<Bitmap> { emitter ->
                        val bitmap: Bitmap? = ToolsVideoUtils.getFrameBySecOptionCloset(
                            this@SnapVideoActivity, Uri.parse(mPathIn), mCurrentVideo
                        )
                        // A null frame becomes an error, so the user sees the error toast and no
                        // empty item is added to the strip.
                        if (bitmap != null) {
                            emitter.onNext(bitmap)
                        } else
                            emitter.onError(Throwable("null"))
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bitmap ->
                            val snapImg = SnapVideoModel()
                            snapImg.bitmap = bitmap
                            listImageSnap.add(snapImg)
                            // After the add, size - 1 is the new last index, which is also the
                            // scroll target below.
                            adapter?.notifyItemInserted(listImageSnap.size - 1)
                            findViewById<RecyclerView>(R.id.recyclerViewSnap)?.smoothScrollToPosition(
                                listImageSnap.size - 1
                            )
                            runOnUiThread { checkShowRemoveAll() }
                        }, {
                            Toast.makeText(
                                this@SnapVideoActivity, getString(R.string.txt_snap_image_error), Toast.LENGTH_SHORT
                            ).show()
                        }).also { snapDisposables.add(it) }
                    )
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.snapVideoLayoutRemoveAll),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Clears in place and then refreshes the whole strip; checkShowRemoveAll then
                    // hides the preview panel, since the list is now empty.
                    listImageSnap.clear()
                    adapter?.notifyDataSetChanged()
                    checkShowRemoveAll()
                }
            })
    }

    /**
     * Also passed to the adapter as its callback, so changes made from the strip keep the counter
     * and panel visibility current.
     */
    fun checkShowRemoveAll() {
        if (listImageSnap.size > 0) {
            findViewById<LinearLayout>(R.id.snapVideoLayoutPreview).visibility = View.VISIBLE
            findViewById<TextView>(R.id.snapVideoTvTotal).text = "${listImageSnap.size}"
        } else
            findViewById<LinearLayout>(R.id.snapVideoLayoutPreview).visibility = View.GONE
    }

    private fun initListView() {
        adapter = SnapVideoListAdapter(listImageSnap, mWidthItem) {
            checkShowRemoveAll()
        }
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewSnap)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerViewSnap)?.adapter = adapter
    }

    override fun saveClick() {
        // With no snaps, only a toast is shown; no dialog opens and the player keeps running.
        if (listImageSnap.isNotEmpty()) {
            pausePlayer()
            listImageSnap[0].bitmap?.let {
                mDialogRender?.setBitmapCoverRenderWithBitmap(it)
            }
            showDialogRender()
            val rx = BaseRx()
            rx.composite.add(Observable.create<String> { emitter ->
                try {
                    listPathImage.clear()
                    val total = listImageSnap.size
                    for (itemIndex in 0 until listImageSnap.size) {
                        listImageSnap[itemIndex].bitmap?.let { bitmapImage ->
                            val name = "Img_${itemIndex}_${System.currentTimeMillis()}.jpg"
                            val p = mPathOut + name
                            if (ToolsVideoUtils.saveBitmapToJPG(bitmapImage, p)) {
                                listPathImage.add(p)
                                runOnUiThread {
                                    // The total also counts snaps whose bitmap is null, so the
                                    // value uses integer division over all items; 3 saved of 4
                                    // gives 75.
                                    mDialogRender?.setProgress(((listPathImage.size * 100) / total))
                                }
                            }
                        }
                    }
                    // Sent even if some writes returned false; those snaps are skipped and have no
                    // path in listPathImage.
                    emitter.onNext("Success")
                } catch (e: Throwable) {
                    e.printStackTrace()
                    emitter.onError(e)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    runOnUiThread {
                        // Forces the bar to 100 even when skipped items kept the running value
                        // lower.
                        mDialogRender?.setProgress(100)
                        // Keeps the completed dialog on screen for 2000 ms before handing over the
                        // paths and dismissing it.
                        Handler(Looper.getMainLooper()).postDelayed({
                            callBack?.onSaveSuccess(listPathImage)
                            dismissRender()
                        }, 2000)
                    }
                }, {
                    dismissRender()
                    // If the error has no message, the dialog closes but callBack is not told.
                    it.message?.let { message ->
                        callBack?.onSaveFailured(message)
                    }
                }).also { snapDisposables.add(it) }
            )
        }else
            Toast.makeText(this, getString(R.string.txt_no_imagesnap_save), Toast.LENGTH_SHORT).show()
    }

    override fun afterInitPlayer() {}

    override fun onDestroy() {
        // Disposed before super.onDestroy, so no pending snap or save result runs its handlers
        // after the activity is destroyed.
        snapDisposables.dispose()
        super.onDestroy()
    }
}
