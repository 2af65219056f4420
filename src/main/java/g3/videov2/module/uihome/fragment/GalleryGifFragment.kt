/*
 * Shows saved GIFs in a two-column staggered grid, lets the user pick items and deletes the picked
 * files. The item list (mListGif) and the picked list (mListGifDelete) live in the companion
 * object, so every instance shares them, and both hold the same GifModel objects. newInstance
 * fills mListGif, loadAds can insert ad placeholder rows into it, and fillAdapter builds a new
 * adapter over that same list. Each pick goes through checkContainsVideo, which keeps the pick-all
 * bar and the activity's delete layout in step with mListGifDelete. deleteFileChoose removes
 * deleted items from mListGif and then clears the selection.
 */
package g3.videov2.module.uihome.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.gallery.GalleryGifAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.io.File

class GalleryGifFragment : Fragment() {

	var mGalleryGifAdapter: GalleryGifAdapter? = null
	var viewAds1: LinearLayout? = null
	var viewAds2: LinearLayout? = null
	val listItem: ArrayList<GifModel> = ArrayList()
	/**
	 * requireActivity throws when the fragment is not attached, and the cast fails unless the host
	 * is a UiHomeActivity.
	 */
	private val mUiHomeActivity get() = requireActivity() as UiHomeActivity

	companion object {
		/**
		 * Companion fields outlive any single fragment, so a new instance sees the lists and picks
		 * left by the last one.
		 */
		var mOnGalleryInterface: OnGalleryInterface? = null
		var mListGif = arrayListOf<GifModel>()
		var mListGifDelete = arrayListOf<GifModel>()
		/**
		 * The ad views are set as plain fields rather than arguments, so a fragment the system
		 * recreates on its own starts with them null.
		 */
		fun newInstance(activity: UiHomeActivity, data: ArrayList<GifModel>, callback: OnGalleryInterface?, ads1: LinearLayout?, ads2: LinearLayout?): GalleryGifFragment {
			val fragment = GalleryGifFragment()
			mOnGalleryInterface = callback
			mListGif.clear()
			mListGif.addAll(data)
			fragment.viewAds1 = ads1
			fragment.viewAds2 = ads2
			return fragment
		}
	}

	/**
	 * Has no effect until both views are set and fillAdapter has built the adapter, so it runs
	 * from setViewAds and again from fillAdapter.
	 */
	private fun loadAdsTmp() {
		if (this.viewAds1 != null && this.viewAds2 != null) {
			mGalleryGifAdapter?.setViewAds(this.viewAds1!!, this.viewAds2!!)
			mGalleryGifAdapter?.notifyDataSetChanged()
		}
	}

	/**
	 * Adds an ad row before the item at index 1 and then one before every sixth item after it.
	 * With 14 items: i=1 adds an ad and after becomes 1, i=7 gives after 7 so an ad goes in and
	 * after resets to 1, and i=13 gives after 7 again. The ads land before items 1, 7 and 13. A
	 * list of one item gets no ad.
	 */
	fun loadAds() {
		listItem.clear()
		var before = false
		var after = 0
		for (i in 0 until mListGif.size) {
			if (i == 1) {
				val item = GifModel("", "", 0, false)
				item.typeItem = ListDatum.TypeTemplate.TYPE_ADS
				listItem.add(item)
				before = true
			}

			if (before)
				after += 1

			if (after == 7) {
				val item = GifModel("", "", 0, false)
				item.typeItem = ListDatum.TypeTemplate.TYPE_ADS
				listItem.add(item)
				after = 1
			}

			val item = mListGif[i]
			listItem.add(item)
		}
		// listItem is reused on every call, which is why it is cleared first; mListGif then holds
		// the interleaved rows.
		mListGif.clear()
		mListGif.addAll(listItem)
	}

	/**
	 * Both casts throw unless the views passed in are LinearLayouts.
	 */
	fun setViewAds(view1: ViewGroup, view2: ViewGroup) {
		this.viewAds1 = view1 as LinearLayout
		this.viewAds2 = view2 as LinearLayout
		loadAdsTmp()
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
	}

	override fun onDestroy() {
		super.onDestroy()
		// newInstance sets it again for the next home screen
		mOnGalleryInterface = null
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.gallery_fragment_gif, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		fillAdapter()
		// If every non-ad item is already picked, the tap clears the picks and hides the
		// activity's delete layout; otherwise it picks everything.
		LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(requireView().findViewById(R.id.galleryFrgGifLayoutPickAll), object :
			OnCustomClickListener {
			override fun onCustomClick(v: View, event: MotionEvent) {
				if (isSelectAll()) {
					hideChooseDelete()
					mUiHomeActivity.hideLayoutDelete()
				} else {
					selectAll()
					pickAll()
				}
			}
		})
	}

	private fun pickAll() {
		requireView().findViewById<ImageView>(R.id.galleryFrgGifImgPickAll).setImageResource(R.drawable.gallery_ic_pick)
	}

	private fun isSelectAll() : Boolean{
		// Ads are left out of the count because selectAll never adds them to mListGifDelete. With
		// no real items and no picks, this returns true.
		return mListGifDelete.size == mListGif.filter { it.typeItem != ListDatum.TypeTemplate.TYPE_ADS }.size
	}

	fun setDataAdapter(data: ArrayList<GifModel>) {
		mListGif.clear()
		mListGif.addAll(data)
		fillAdapter()
	}

	private fun isListEmpty(): Boolean {
		return mListGif.filter { it.typeItem != ListDatum.TypeTemplate.TYPE_ADS }.isEmpty()
	}

	private fun fillAdapter() {
		// Each call builds a new adapter on mListGif itself, so the positions the callbacks get
		// index straight into mListGif.
		if (isListEmpty()) {
			checkVisibleNoData()
		} else {
			requireView().findViewById<LinearLayout>(R.id.galleryFrgGifLayoutEmpty).visibility = View.GONE
			val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
			requireView().findViewById<RecyclerView>(R.id.galleryFrgGifRv).setHasFixedSize(true)
			requireView().findViewById<RecyclerView>(R.id.galleryFrgGifRv).layoutManager = layoutManager
			// The first callback opens the item only when nothing is picked; once a pick exists it
			// toggles the item instead. The second callback always toggles.
			mGalleryGifAdapter = GalleryGifAdapter(mListGif, { pos ->
				if (mListGifDelete.size > 0) {
					checkContainsVideo(pos)
				} else {
					mOnGalleryInterface?.onClickItem(mListGif[pos].pathGif)
				}
			}, { pos ->
				checkContainsVideo(pos)
			})
			requireView().findViewById<RecyclerView>(R.id.galleryFrgGifRv).visibility = View.VISIBLE
			requireView().findViewById<RecyclerView>(R.id.galleryFrgGifRv)?.adapter = mGalleryGifAdapter
			loadAdsTmp()
		}
	}

	/**
	 * The cast requires the view's layout manager to be a LinearLayoutManager.
	 */
	fun getCurrentPosition(recyclerView: RecyclerView?): Int {
		val layoutManager: RecyclerView.LayoutManager? = recyclerView?.layoutManager
		return (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
	}

	/**
	 * Only ever hides the grid; it never shows it again.
	 */
	private fun checkVisibleNoData() {
		if (isListEmpty()) {
			requireView().findViewById<LinearLayout>(R.id.galleryFrgGifLayoutEmpty).visibility = View.VISIBLE
			requireView().findViewById<RecyclerView>(R.id.galleryFrgGifRv).visibility = View.GONE
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private fun checkContainsVideo(pos: Int) {
		//select or cancel
		if (!mListGifDelete.contains(mListGif[pos])) {
			mListGifDelete.add(mListGif[pos])
			mListGif[pos].isSelected = true
		} else {
			mListGifDelete.remove(mListGif[pos])
			mListGif[pos].isSelected = false
		}

		if (mListGifDelete.size > 0) {
			mGalleryGifAdapter?.isSelected = true
			// A full refresh happens only when the picks go from zero to one, the moment the
			// adapter's flag turns on. Later toggles rely on notifyItemChanged(pos) at the end.
			if (mListGifDelete.size == 1) {
				mGalleryGifAdapter?.notifyDataSetChanged()
			}
			// showLayoutPickAll sets the unpick text first. When not all items are picked,
			// hideLayoutPickAll(false) then writes the pick text back and resets the icon but
			// leaves the bar visible.
			showLayoutPickAll()
			mUiHomeActivity.visibleLayoutDelete(mListGifDelete.size)
			if (isSelectAll()) {
				pickAll()
			} else {
				hideLayoutPickAll(false)
			}
		} else {
			mGalleryGifAdapter?.isSelected = false
			mGalleryGifAdapter?.notifyDataSetChanged()
			hideLayoutPickAll(true)
			mUiHomeActivity.hideLayoutDelete()
		}
		mGalleryGifAdapter?.notifyItemChanged(pos)
	}

	fun hideChooseDelete() {
		// Does nothing when nothing is picked, so the view is left untouched.
		if (mListGifDelete.size > 0) {
			for (item in mListGif) {
				item.isSelected = false
			}
			mListGifDelete.clear()
			mGalleryGifAdapter?.isSelected = false
			mGalleryGifAdapter?.notifyDataSetChanged()
			hideLayoutPickAll(true)
		}
	}

	fun selectAll() {
		mListGifDelete.clear()
		for (item in mListGif) {
			// Ad rows get isSelected too, but only real items enter mListGifDelete, so its size
			// matches the count in isSelectAll.
			item.isSelected = true
			if (!isItemAds(item)) {
				mListGifDelete.add(item)
			}
		}
		mGalleryGifAdapter?.isSelected = true
		mGalleryGifAdapter?.notifyDataSetChanged()
		showLayoutPickAll()
		mUiHomeActivity.visibleLayoutDelete(mListGifDelete.size)
	}
	private fun isItemAds(item: GifModel) : Boolean {
		return ListDatum.TypeTemplate.TYPE_ADS == item.typeItem
	}
	private fun showLayoutPickAll() {
		requireView().findViewById<TextView>(R.id.galleryFrgGifTvPickAll).text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
		requireView().findViewById<LinearLayout>(R.id.galleryFrgGifLayoutPickAll).visibility = View.VISIBLE
	}

	private fun hideLayoutPickAll(isHideLayout: Boolean) {
		requireView().findViewById<ImageView>(R.id.galleryFrgGifImgPickAll).setImageResource(R.drawable.gallery_ic_un_pick)
		requireView().findViewById<TextView>(R.id.galleryFrgGifTvPickAll).text = mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
		if (isHideLayout)
			requireView().findViewById<LinearLayout>(R.id.galleryFrgGifLayoutPickAll).visibility = View.GONE
	}

	/**
	 * The loop reads mListGifDelete without changing it; each success removes that item from
	 * mListGif. For example, with 3 picked and 1 failure, the message is formatted with 2 and 1.
	 */
	fun deleteFileChoose() {
		if (mListGifDelete.size > 0) {
			val uiHomeAppUtils = UiHomeAppUtils()
			var successDelete = 0
			var failedDelete = 0
			try {
				for (index in 0 until mListGifDelete.size) {
					try {
						val file = File(mListGifDelete[index].pathGif)
						uiHomeAppUtils.deleteFile(file, {
							successDelete += 1
							mListGif.remove(mListGifDelete[index])
						}, {
							failedDelete += 1
						})
					} catch (e: Exception) {
						// An exception thrown by a single delete counts as one failure, and the
						// loop goes on to the next file.
						failedDelete += 1
					}
				}
				// hideChooseDelete clears mListGifDelete after the toast, and checkVisibleNoData
				// shows the empty state if no real items remain.
				mUiHomeActivity.runOnUiThread {
					if (failedDelete == 0) {
						uiHomeAppUtils.showToast(mUiHomeActivity, mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses))
					} else {
						val msg = String.format(
							mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses_and_failed),
							successDelete,
							mUiHomeActivity.resources.getString(R.string.gallery_gif),
							failedDelete,
							mUiHomeActivity.resources.getString(R.string.gallery_gif),
						)
						uiHomeAppUtils.showToast(mUiHomeActivity, msg)
					}
					hideChooseDelete()
					checkVisibleNoData()
					mUiHomeActivity.hideLayoutDelete()
				}
			} catch (e: Exception) {
				// Reached only when something outside the per-file try throws, such as posting to
				// the UI thread.
				uiHomeAppUtils.showToast(mUiHomeActivity, mUiHomeActivity.resources.getString(R.string.ui_gallery_error_delete_file_android_Q))
			}
		}
	}
}
