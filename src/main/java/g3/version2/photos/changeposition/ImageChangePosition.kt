/*
 * Manages an overlay in the editor screen for reordering photos. A tap on the position button
 * shows the overlay and, if the editor's photo list exists, builds a fresh ChangePhotoAdapter and
 * ItemTouchHelper on the RecyclerView. Apply hands the adapter's reordered list to onChangeSuccess
 * and hides the overlay. Back only hides it. isBackContinue lets the activity's back handling
 * close the overlay first.
 */
package g3.version2.photos.changeposition

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.photos.ItemPhoto
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ImageChangePosition(
  private val mainEditorActivity: MainEditorActivity,
  private val onChangeSuccess: (ArrayList<ItemPhoto>) -> Unit
) {

  /**
   * Registers the overlay's click catcher and the button that opens it. Apply and back are bound
   * later in listener, once an adapter exists.
   */
  init {
    // swallow taps on the overlay
    mainEditorActivity.findViewById<LinearLayout>(R.id.llViewChangePositionImage)
        .setOnClickListener { System.out.print(false) }

    // chạm vào để hiện view selectPosition
    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
        mainEditorActivity.findViewById(R.id.btnImagePosition),
        object : OnCustomClickListener {
          override fun OnCustomClick(v: View?, event: MotionEvent?) {
            mainEditorActivity.findViewById<LinearLayout>(R.id.llViewChangePositionImage)
                .visibility = View.VISIBLE

            // If any link in this chain is null, the overlay still becomes visible but no list is
            // built.
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.listItemPhoto?.let {
              showListImage(it)
            }

          }
        })
  }

  /**
   * Runs on every showListImage. The apply handler reads sampleAdapter when clicked, so it always
   * uses the latest adapter.
   */
  private fun listener() {
    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
        mainEditorActivity.findViewById(R.id.imgApplyChangePosition),
        object : OnCustomClickListener {
          override fun OnCustomClick(v: View?, event: MotionEvent?) {
            // Sends the adapter's copy in its new order. With no adapter, nothing is sent, but the
            // overlay still hides.
            sampleAdapter?.data?.let {
              onChangeSuccess.invoke(it)
            }
            hide()
          }
        })

    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
        mainEditorActivity.findViewById(R.id.imgBackChangePosition),
        object : OnCustomClickListener {
          override fun OnCustomClick(v: View?, event: MotionEvent?) {
            hide()
          }
        })
  }

  private var sampleAdapter: ChangePhotoAdapter? = null
  private var currentTouchHelper: ItemTouchHelper? = null

  fun showListImage(listPhoto: ArrayList<ItemPhoto>) {

    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_POSITION")

    // A new adapter on each opening starts with no highlighted row (positionSelect -1).
    sampleAdapter = ChangePhotoAdapter()
    mainEditorActivity.findViewById<RecyclerView>(R.id.rcViewChangeItemPhoto).run {
      layoutManager =
        LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
      adapter = sampleAdapter
    }

    sampleAdapter?.updateData(listPhoto)

    // callback to move
    val callback = ItemDragCallback()

    val itemTouchHelper = ItemTouchHelper(callback)

    // Links the adapter's long press to this helper so the pressed holder is dragged.
    sampleAdapter?.onStartDrag = { viewHolder ->
      itemTouchHelper.startDrag(viewHolder)
    }

    // Detaches the previous helper first, so that repeated openings do not leave several helpers
    // handling touches on the same RecyclerView.
    currentTouchHelper?.attachToRecyclerView(null)
    currentTouchHelper = itemTouchHelper
    itemTouchHelper.attachToRecyclerView(mainEditorActivity.findViewById<RecyclerView>(R.id.rcViewChangeItemPhoto))

    listener()
  }

  fun hide() {
    mainEditorActivity.findViewById<LinearLayout>(R.id.llViewChangePositionImage).visibility =
      View.GONE
  }

  /**
   * Returns false after hiding a visible overlay, meaning the back press was used here. It returns
   * true when the caller should go on with its own back handling.
   */
  fun isBackContinue(): Boolean {
    if (mainEditorActivity.findViewById<LinearLayout>(R.id.llViewChangePositionImage).isVisible) {
      hide()
      return false
    }
    return true
  }
}
