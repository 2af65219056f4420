/*
 * Runs the editor's cover panel. It slides rootCover in and out, and lets the user take the cover
 * either from a timeline frame (scrolling a horizontal strip redraws the timeline) or from an
 * image chosen in MainPickImageActivity. On save, it pushes the chosen bitmap into imgCoverVideo
 * and CustomViewMain. The methods share state: bitmap holds the current candidate, pathStorage the
 * picked file, isSaveBitmapVideo the last saved source (it picks the tab shown on reopening), and
 * pair the toolbar visibilities saved on show and restored on hide. The result launcher is
 * registered in init, and AndroidX requires that before the activity reaches STARTED, so this
 * object must be built early in the activity's lifecycle.
 */
package g3.version2.photos.cover

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.github.florent37.viewanimator.ViewAnimator
import com.makeramen.roundedimageview.RoundedImageView

import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

class CoverManage(private val mainEditorActivity: MainEditorActivity) {
    /**
     * first is the saved visibility of btnConvertTemToProject and second that of
     * btnExportTemplate; since View.VISIBLE is 0, the initial Pair(0,0) restores both as visible
     * if show(false) runs before any show(true).
     */
    private var pair:Pair<Int,Int> = Pair(0,0)  //pair1: row convert to project ,pair2: row export template
    /**
     * Read again in fillData each time the panel opens, so it follows whatever the timeline holds
     * at that moment.
     */
    private var controllerPhotos:ControllerPhotos? = null
    /**
     * Becomes true only after a picked image has loaded; from then on the image tab button
     * switches tabs instead of opening the picker.
     */
    var isPickImage = false
    /**
     * Frame index read from CustomViewMain in fillData when the panel opens, and written back
     * through setIndexFrame when the cover is saved.
     */
    var indexFrame = 0
    /**
     * Candidate cover, written by the picker callback and by getBitmapCover, and read by
     * showPickFromImageView and saveBitmapCover.
     */
    var bitmap:Bitmap ? = null
    /**
     * Stays empty until a pick succeeds; with an empty path loadBitmapBackground returns without
     * calling back, so saving from the image tab before any pick does nothing.
     */
    var pathStorage = ""
    /**
     * Starts true, so the first opening of the panel shows the video tab.
     */
    var isSaveBitmapVideo = true
    var resultLauncher:ActivityResultLauncher<Intent>? = null


    init {
         controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
         // The callback receives the picker's result; anything other than RESULT_OK leaves all
         // state unchanged.
         resultLauncher = mainEditorActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()){
            if(it.resultCode == Activity.RESULT_OK){
                val data = it.data
                data.let {intent->
                    val listImagePick = intent?.extras?.getStringArrayList("KEY_GET_IMAGE")
                    // A missing or empty list ends the callback with pathStorage, bitmap and
                    // isPickImage untouched.
                    if(listImagePick == null || listImagePick.size == 0) return@registerForActivityResult
                    pathStorage = listImagePick[0]
                    // Only the first returned path is used, even if several come back.
                    loadBitmapBackground(listImagePick[0], onSuccess = {
                        if(it == null) return@loadBitmapBackground
                        bitmap = ExtraUtils.autoRotateBitmapNoHandle(it,listImagePick[0])
                        /**
                         * Scale bitmap to fit with size photo
                         */
                        bitmap = ControllerPhotos.scaleBitmapItemPhoto(bitmap!!)
                        mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage)?.post {
                            // onSuccess runs inside a GlobalScope coroutine, which uses
                            // Dispatchers.Default, so the view updates are posted to the ImageView
                            // to run on the main thread.
                            mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage)?.visibility = View.VISIBLE
                            showPickFromImageView()
                            // Set after the preview is filled, so later taps on the image tab only
                            // switch tabs.
                            isPickImage = true
                        }
                    })
                }
            }
        }
        // Giving the root a click listener makes it clickable, so taps on the panel background are
        // consumed by it.
        mainEditorActivity.findViewById<LinearLayout>(R.id.rootCover).setOnClickListener {
            print(false)
        }
        // Wires the buttons only after the launcher exists, because pickImages dereferences it
        // with !!.
        listener()
    }



    /**
     * Shows the loading view, then decodes the file on a background coroutine and hides the
     * loading view. onSuccess is called off the main thread, with null when BitmapFactory cannot
     * decode the file, so every caller switches to the UI thread itself.
     */
    private fun loadBitmapBackground(path:String, onSuccess:(bitmap:Bitmap ?)->Unit) {
        // An empty path returns before the loading view is shown, and onSuccess is never called.
        if(path.isEmpty()) return
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            val bitmap = BitmapFactory.decodeFile(path)
            mainEditorActivity.hideLoading()
            onSuccess(bitmap)
        }
    }

    private fun listener() {
        /*
         * Show view Cover video
         */
        mainEditorActivity.findViewById<ImageView>(R.id.imgCoverVideo).apply {
            // Opening the cover panel first closes the text and sticker tools, so only one bottom
            // panel is showing.
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(this,onCustomClickListener = object : OnCustomClickListener{
                override fun OnCustomClick(v: View, event: MotionEvent?) {

                    MyFirebase.sendEvent(mainEditorActivity,"CLICK_BUTTON_COVER")
                    mainEditorActivity.managerText?.hide()
                    mainEditorActivity.managerSticker?.hide()
                    show(true)
                }
            })
        }


        // Video tab: highlights its label, hides the image preview and shows viewPickFromVideo in
        // place of viewPickFromImage.
        mainEditorActivity.findViewById<TextView>(R.id.btnPickFromVideo).apply {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(this,onCustomClickListener = object : OnCustomClickListener{
                override fun OnCustomClick(v: View, event: MotionEvent?) {
                    setSelect(mainEditorActivity.findViewById(R.id.btnPickFromVideo))
                    mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage).visibility = View.GONE
                    showTabView(mainEditorActivity.findViewById(R.id.viewPickFromVideo),mainEditorActivity.findViewById<LinearLayout>(R.id.viewPickFromImage))
                }
            })
        }

        // Before any pick, this opens the picker, and the tab switch happens later in the launcher
        // callback through showPickFromImageView. After a pick, it just switches to the image tab.
        mainEditorActivity.findViewById<TextView>(R.id.btnPickPhotoForCoverVideo).apply {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(this,onCustomClickListener = object : OnCustomClickListener{
                override fun OnCustomClick(v: View, event: MotionEvent?) {
                    if(!isPickImage){
                        pickImages()
                    }else{
                        setSelect(mainEditorActivity.findViewById(R.id.btnPickPhotoForCoverVideo))
                        showTabView(mainEditorActivity.findViewById<LinearLayout>(R.id.viewPickFromImage),mainEditorActivity.findViewById(R.id.viewPickFromVideo))
                        mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage)?.visibility = View.VISIBLE
                    }
                }
            })
        }




        // Always opens the picker, even after a pick, so a new result replaces pathStorage and
        // bitmap.
        mainEditorActivity.findViewById<LinearLayout>(R.id.btnTapToChoose).apply {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(this,onCustomClickListener = object : OnCustomClickListener{
                override fun OnCustomClick(v: View, event: MotionEvent?) {
                    pickImages()
                }
            })
        }

        // Each scroll passes scrollX to the timeline. fillData pads the strip by half a screen on
        // each side, so scrollX 0 puts the start of the strip at screen centre.
        mainEditorActivity.findViewById<HorizontalScrollView>(R.id.horizontalScrollViewCover)!!.apply {
            setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                mainEditorActivity.customTimelineVideo?.updateAndDraw(scrollX)
            }
        }



    }

    /**
     * When the cover panel is open, the save button applies the cover and closes the panel.
     * Otherwise it falls through to the caller's normal saveCover.
     */
    fun saveBitmapCover(saveCover:()->Unit){
        if(mainEditorActivity.findViewById<LinearLayout>(R.id.rootCover).visibility == View.VISIBLE){
            getBitmapCover {
                /**
                 * Show bitmap
                 */
                mainEditorActivity.findViewById<ImageView>(R.id.imgCoverVideo)?.setImageBitmap(bitmap)
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setBitmapImageCoverVideo(bitmap)
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setApplyCover(true)
                // Stores the frame index captured when the panel was opened, not the current one.
                CustomViewMain.setIndexFrame(indexFrame)
                mainEditorActivity.refreshDraw()
                /**
                 * Hide some view
                 */
                mainEditorActivity.findViewById<TextView>(R.id.txtDeltaCover).visibility = View.GONE
                mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage).visibility = View.GONE
                // Runs after the views are updated, and starts the slide-out animation.
                show(false)
            }
        }
        else{
            saveCover()
        }
    }

    /**
     * Posts to the UI thread, so it can be called from a background thread.
     */
    fun setImageBitmap(bitmapImageCoverVideo:Bitmap){
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.findViewById<ImageView>(R.id.imgCoverVideo)?.setImageBitmap(bitmapImageCoverVideo)
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setBitmapImageCoverVideo(bitmapImageCoverVideo)
        }


    }


    /**
     * The source is chosen by which tab is visible. On the video path success runs at once. On the
     * image path it runs later on the UI thread, and only if decoding succeeds.
     */
    private fun getBitmapCover(success:()->Unit){
        if(mainEditorActivity.findViewById<RelativeLayout>(R.id.viewPickFromVideo).visibility == View.VISIBLE){
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).apply {
                managerCanvas?.let {
                    it.bitmapFinal?.let {
                        isSaveBitmapVideo = true
                        // A mutable copy, so later drawing into bitmapFinal does not alter the
                        // cover. With no canvas or bitmap, the previous bitmap and flag are kept
                        // and success still runs.
                        bitmap = it.copy(it.config, true)
                    }

                }

            }
            success()
        }
        else{
            // The file is decoded again from pathStorage rather than reusing bitmap.
            loadBitmapBackground(pathStorage, onSuccess = {
                mainEditorActivity.runOnUiThread {
                    // A failed decode returns here, success never runs, and the panel stays open.
                    if(it == null) return@runOnUiThread
                    bitmap = ExtraUtils.autoRotateBitmapNoHandle(it,pathStorage)
                    bitmap = ControllerPhotos.scaleBitmapItemPhoto(bitmap!!)
                    // Makes checkTab reopen the panel on the image tab next time.
                    isSaveBitmapVideo = false
                    success()
                }
            })
        }
    }

    /**
     * Fills both the large preview and the tab thumbnail with the same bitmap, then switches to
     * the image tab.
     */
    fun showPickFromImageView(){
        mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage)?.setImageBitmap(bitmap)
        /**
         * Update textView
         */
        setSelect(mainEditorActivity.findViewById(R.id.btnPickPhotoForCoverVideo))
        /**
         * View load cover from image
         */
        mainEditorActivity.findViewById<RoundedImageView>(R.id.imgItemPickImage)?.setImageBitmap(bitmap)
        /**
         * Show / hide
         */
        showTabView(mainEditorActivity.findViewById<LinearLayout>(R.id.viewPickFromImage),mainEditorActivity.findViewById(R.id.viewPickFromVideo))
    }

    /**
     * Opens the picker; the result comes back in the init callback, which reads "KEY_GET_IMAGE".
     */
    private fun pickImages() {
        val intent = Intent(mainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_A_PHOTO")
        resultLauncher!!.launch(intent)
    }

    /**
     * Sets the pick row's height from the screen width plus 26dp. For example, a 1080 px wide
     * screen gives 0.1388889 × 1080 = 150 px, and 26dp at density 3 adds 78, for 228 px.
     */
    private fun resizeView(){
        /*
       Resize layout
        */
        val padding = (0.1388889F *  AppUtil.getWidthScreen(mainEditorActivity)).toInt()
        val layoutGroupBtnPick = mainEditorActivity.findViewById<View>(R.id.viewLinePickImage)
        layoutGroupBtnPick?.layoutParams?.height = (padding + ExtraUtils.convertDpToPixel(26F,mainEditorActivity)).toInt()
        /*
          Request layout
         */
        mainEditorActivity.findViewById<View>(R.id.viewLinePickImage)?.requestLayout()

    }


    /**
     * Both labels are dimmed to white_50 first, and then only the passed one is set to white, so
     * exactly one label is highlighted.
     */
    private fun setSelect(view:TextView){
        mainEditorActivity.findViewById<TextView>(R.id.btnPickPhotoForCoverVideo)?.setTextColor(mainEditorActivity.resources.getColor(R.color.white_50,null))
        mainEditorActivity.findViewById<TextView>(R.id.btnPickFromVideo)?.setTextColor(mainEditorActivity.resources.getColor(R.color.white_50,null))
        view.setTextColor(mainEditorActivity.resources.getColor(R.color.white,null))
    }

   /**
    * Hides view before showing viewSelect; the two are the panel's two tab contents.
    */
   private fun showTabView(viewSelect: View, view: View) {
       view.visibility = View.GONE
       viewSelect.visibility = View.VISIBLE
   }

    /**
     * true opens the panel and prepares the toolbar, layout, data and tab. false restores the
     * toolbar and slides the panel out.
     */
    fun show(show:Boolean){
        if(show){
            /*
          * Show recycler preview bottom
          */
            animation(mainEditorActivity.findViewById(R.id.rootCover),true)
            /*
         * Change something in toolbar(top)
         */
            changeToolbar()
            /*
          * Check root tool bar
           */
            checkTypeToolbar()
            ///Resize view
            resizeView()
            /*
         * Pause preview
         */

            fillData()
            // Runs after fillData, so the tab choice reflects isSaveBitmapVideo from the last
            // save.
            checkTab()
        }
        else{
            /*
         * Show something in toolbar(top)
         */
            mainEditorActivity.findViewById<TextView>(R.id.titleBtnSave).setText(mainEditorActivity.resources.getString(R.string.save))
            mainEditorActivity.findViewById<TextView>(R.id.txtDeltaTime).visibility = View.VISIBLE
            /*
          * Show previous
          */
            mainEditorActivity.findViewById<LinearLayout>(R.id.btnConvertTemToProject).visibility = pair.first
            // Restores the visibilities checkTypeToolbar saved; they are View constants, so they
            // are assigned directly.
            mainEditorActivity.findViewById<LinearLayout>(R.id.btnExportTemplate).visibility = pair.second

            mainEditorActivity.findViewById<TextView>(R.id.txtDeltaCover).visibility = View.GONE
            mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage).visibility = View.GONE
            animation(mainEditorActivity.findViewById(R.id.rootCover),false)

        }
    }

    /**
     * Reopens the tab matching the last saved source: the video tab when the last cover came from
     * a frame or none was saved, and otherwise the image tab with its preview.
     */
    private fun checkTab() {
        Log.d("LOC_VP_VIEW","view=${isSaveBitmapVideo}")
        if(isSaveBitmapVideo){
            setSelect(mainEditorActivity.findViewById(R.id.btnPickFromVideo))
            mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage).visibility = View.GONE
            showTabView(mainEditorActivity.findViewById(R.id.viewPickFromVideo),mainEditorActivity.findViewById<LinearLayout>(R.id.viewPickFromImage))
        }
        else{
            setSelect(mainEditorActivity.findViewById(R.id.btnPickPhotoForCoverVideo))
            showTabView(mainEditorActivity.findViewById<LinearLayout>(R.id.viewPickFromImage),mainEditorActivity.findViewById(R.id.viewPickFromVideo))
            mainEditorActivity.findViewById<ImageView>(R.id.imgPreviewCoverStorage)?.visibility = View.VISIBLE
        }
    }

    /**
     * Pauses playback, records the current frame, renders the timeline photo strip into
     * imgViewItemPhoto and resets the cover scroll strip.
     */
    private fun fillData() {
        /**
         * Pause preview
         */
        mainEditorActivity.pausePreview()
        /**
         * Update status recycler preview bottom
         *
         */
        indexFrame = CustomViewMain.getIndexFrame()
        controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
        /**
         * Fill bitmap item photo to cover information
         */
        val bitmap =  mainEditorActivity.customTimelineVideo?.managerPhotos?.layoutContainerListPhoto?.let {
            // If there is no timeline or container, bitmap is null and the ImageView is cleared.
            AppUtil.getViewBitmap(it)
        }
        mainEditorActivity.findViewById<RoundedImageView>(R.id.imgViewItemPhoto).setImageBitmap(bitmap)
        /**
         * Update position scroll view
         */
        var padding = AppUtil.getWidthScreen(mainEditorActivity)/ 2
        mainEditorActivity.findViewById<HorizontalScrollView>(R.id.horizontalScrollViewCover)?.scrollX = 0
        // Left padding is width/2 and right padding is width minus width/2, so an odd width such
        // as 1081 gives 540 and 541, which sum to the full width.
        mainEditorActivity.findViewById<HorizontalScrollView>(R.id.horizontalScrollViewCover)?.setPadding(padding,0,AppUtil.getWidthScreen(mainEditorActivity) - AppUtil.getWidthScreen(mainEditorActivity)/2,0)
        // Lets the strip's content draw inside the padding, so it shows across the whole screen
        // while scrolling.
        mainEditorActivity.findViewById<HorizontalScrollView>(R.id.horizontalScrollViewCover)?.clipToPadding = false
        mainEditorActivity.findViewById<HorizontalScrollView>(R.id.horizontalScrollViewCover)?.requestLayout()
    }


    /**
     * Back closes the cover panel when it is open; otherwise the caller's onBack runs.
     */
    fun backCover(onBack: () -> Unit) {
        if(mainEditorActivity.findViewById<LinearLayout>(R.id.rootCover).visibility == View.VISIBLE){
            show(false)
        }
        else onBack()
    }




    /**
     * Must run before the buttons are hidden, so the saved values are the ones from before the
     * panel opened. Calling show(true) again while the panel is open would save GONE for both.
     */
    private fun checkTypeToolbar() {
        /**
         * Save visibility of toolbar buttons
         */
        pair = Pair(mainEditorActivity.findViewById<LinearLayout>(R.id.btnConvertTemToProject).visibility,
            mainEditorActivity.findViewById<LinearLayout>(R.id.btnExportTemplate).visibility)
        /**
         * Hide toolbar buttons while cover is shown
         */
        mainEditorActivity.findViewById<LinearLayout>(R.id.btnConvertTemToProject).visibility = View.GONE
        mainEditorActivity.findViewById<LinearLayout>(R.id.btnExportTemplate).visibility = View.GONE
    }

    /**
     * Swaps the toolbar into cover mode: shows the cover title, relabels the save button and hides
     * txtDeltaTime, which show(false) undoes.
     */
    private fun changeToolbar() {
        /*
        * Show something
        */
        mainEditorActivity.findViewById<TextView>(R.id.txtDeltaCover).visibility = View.VISIBLE
        mainEditorActivity.findViewById<TextView>(R.id.txtDeltaCover).text = mainEditorActivity.resources.getString(R.string.title_pick_cover_video)
        mainEditorActivity.findViewById<TextView>(R.id.titleBtnSave).setText(mainEditorActivity.resources.getString(R.string.title_btn_save_cover_video))
        /*
         * Hide something
         */
        mainEditorActivity.findViewById<TextView>(R.id.txtDeltaTime).visibility = View.GONE
    }

    /**
     * When showing, the view is made visible first and then slides up from 700 px below over 200
     * ms. When hiding, it slides down and becomes GONE only when the animation stops, so for those
     * 200 ms backCover and saveBitmapCover still see rootCover as visible.
     */
    fun animation(view: View, isShow:Boolean){
        if(isShow){
            view.visibility = View.VISIBLE
            ViewAnimator
                .animate(view)
                .translationY(700f,0f)
                .duration(200)
                .start()
        }
        else{
            ViewAnimator
                .animate(view)
                .translationY(0F,700F)
                .duration(200)
                .onStop {
                    view.visibility = View.GONE
                }
                .start()
        }
    }
}
