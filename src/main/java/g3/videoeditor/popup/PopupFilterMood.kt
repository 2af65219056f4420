/*
 * Lets the user pick moods from listData in a full-screen dialog and publishes the choice to
 * LibraryMusicActivity. FilterMoodAdapter shows the list in a vertical RecyclerView and keeps the
 * picks in its listFilterMoodSelect. Close dismisses without touching shared state. Apply with
 * nothing selected shows a message and leaves the dialog open; otherwise it replaces the shared
 * list with the selection, calls onApply and dismisses.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.apdapter.FilterMoodAdapter
import g3.videoeditor.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T
import mylibsutil.util.UtilDialog

class PopupFilterMood(
    private val activity: Activity,
    private val listData: List<String>,
    private val onApply: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    /**
     * Created in onCreate. OnCustomClick dereferences it with !!, which holds because taps can
     * arrive only after onCreate has finished.
     */
    var filterMoodAdapter: FilterMoodAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_filter_mood)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnClosePopupFilterMood), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnApplyPopupFilterMood), this)

        filterMoodAdapter = FilterMoodAdapter(activity, listData).apply {
            // An empty OnItemClickSticker object, so item taps trigger no extra callback from this
            // dialog.
            onItemClick = object : OnItemClickSticker {}
        }.also {
            findViewById<RecyclerView>(R.id.recyclerViewListFilterMood).adapter = it
        }
        findViewById<RecyclerView>(R.id.recyclerViewListFilterMood).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            videotogif.gifconverter.R.id.btnClosePopupFilterMood -> dismiss()
            videotogif.gifconverter.R.id.btnApplyPopupFilterMood -> {
                if (filterMoodAdapter!!.listFilterMoodSelect.size == 0) {
                    T.show(R.string.message_list_filter_mood_empty)
                } else {
                    // Clearing first makes the shared list equal the new selection: picking two
                    // moods leaves exactly those two, not those two plus earlier picks. onApply
                    // runs afterwards, so it reads the updated list.
                    LibraryMusicActivity.listFilterMoodSelect.clear()
                    LibraryMusicActivity.listFilterMoodSelect.addAll(filterMoodAdapter!!.listFilterMoodSelect)
                    onApply.invoke()
                    dismiss()
                }
            }
        }
    }
}
