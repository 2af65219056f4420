/*
 * Manages one timeline lane of draggable items (music, sticker, text, frame and effect) placed in
 * rows inside layoutParent. Items live in hashMap under their keyInHasMap, and listKey keeps
 * insertion order, so every loop walks listKey and looks each key up in hashMap. An add builds the
 * item, wires the selection and max-width callbacks into it, registers its key and then attaches
 * its views on the UI thread; once the item asks, it is pushed down row by row until it no longer
 * overlaps anything. The selected key drives delete, replace, duplicate and split, and for export
 * each music item runs through FFMPEG volume, speed, fade-in and fade-out steps before
 * MergeAudioAction mixes all of them.
 */
package g3.version2.other

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.LockableScrollView
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.CustomViewItemEffect
import g3.version2.music.CustomViewItemMusic
import g3.version2.music.ManagerMusic
import g3.version2.music.utils.FFMPEG
import g3.version2.saveproject.itemData.ItemViewData
import g3.version2.text.CustomViewItemSticker
import g3.version2.tutorial.TutorialMainEditView
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker

import java.io.File
import java.util.ArrayList
import java.util.ConcurrentModificationException

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

import lorvatec.android.audio_mixer.manage.Input

/**
 * The constructor adds this instance to mainEditorActivity.listViewItemInTimeLine in init, and
 * every item view created here is attached to layoutParent.
 */
class ManagerCustomViewItemInTimeLine(val mainEditorActivity: MainEditorActivity,
                                      private val layoutParent : FrameLayout) {

    /**
     * Tags each item; makeBitmapCollection picks a colour from it, and delete releases the player
     * only when it is MUSIC.
     */
    enum class Type{
        MUSIC,STICKER,TEXT,FRAME,EFFECT
    }

    /**
     * Set by initValue so the row count and lane height are worked out only once, by whichever add
     * method runs first.
     */
    var isInitValue = false

    //region init biến
    val tag = "InTimeLine"
    @Volatile var hashMap = hashMapOf<Long,CustomViewItem>()
    /**
     * Holds the keys in the order they were added; drawing, playback, merging and saving all
     * follow this order, and it must change together with hashMap on every add and delete.
     */
    internal val listKey:ArrayList<Long> = arrayListOf()
    /**
     * Stays -1 while nothing is selected; onItemIsSelected sets it, and onItemUnSelected and
     * delete put it back to -1.
     */
    var idHashMapSelected:Long = -1

    /** How many items this lane holds, in property form. */
    val countTotalItemInList: Int
        /**
         * The JVM name is changed because the default getter name would clash with the existing
         * getCountTotalItemInList function.
         */
        @JvmName("countTotalItemInListValue") get() = getCountTotalItemInList()

    /**
     * Lane height in pixels, always a whole number of rows of CustomViewItem.heightItem. The
     * setter pushes each new value to every item, so growing the lane in autoMoveBottomIfCollision
     * reaches all items.
     */
    private var heightLayoutParent = 0
        set(value) {
            field = value
            updateHeightLayoutParentForChild()
        }
    //endregion

    //region listener, CallBack
    var onSizeHashMapChange:(Int)->Unit = { }
    /**
     * Runs last in delete, after the item has been removed and the other callbacks have fired.
     */
    var onDeleteSuccess: () -> Unit = {}
    var onCallBackShowTutorial:(View)->Unit = {}

    /**
     * Registration happens at construction, so the activity can reach every lane. The tutorial
     * callback is replaced here so the tutorial view is given an item only while the project type
     * is NONE.
     */
    init {
        mainEditorActivity.listViewItemInTimeLine.add(this)

        onCallBackShowTutorial = {
            if(mainEditorActivity.typeProject == TypeProjectVideo.NONE){
                mainEditorActivity.findViewById<TutorialMainEditView>(R.id.tutorialMainEditView).setViewItem(it)
            }
        }
    }

    /**
     * Parent hooks that receive the item key; they run after this class has updated
     * idHashMapSelected.
     */
    var onCallBackForParentItemIsSelected:(Long)->Unit = {}
    var onCallBackForParentItemUnSelected:(Long)->Unit = {}

    //sự kiện thêm phần tử vào trong list --> cập nhật độ rộng
    var onCallBackForGetMaxWidth: (customViewItem:CustomViewItem)->Unit = {
        val findMaxWidth = findMaxWidth()
        CustomTimelineVideo.onMaxWidthItemInTimeLineChange.invoke(findMaxWidth)
    }

    /**
     * Handed to every item it creates. It clears the selection and hides the shared border before
     * it notifies the parent.
     */
    var onItemUnSelected:(Long)->Unit= {
        idHashMapSelected= -1
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        onCallBackForParentItemUnSelected.invoke(it)
    }

    /**
     * The selection is stored before the border is shown because onItemSelected is given
     * hashMap[idHashMapSelected]!!, so the key must already be in hashMap. The border's onTouchUp
     * recomputes the rightmost edge after a drag or resize.
     */
    var onItemIsSelected:(Long)->Unit = { id->
        idHashMapSelected = id
        onCallBackForParentItemIsSelected.invoke(id)
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.onItemSelected(this,hashMap[idHashMapSelected]!!,
            heightLayoutParent)
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.onUpdate = ItemIsSelectedUpdater(this)
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.onTouchUp = {
            CustomTimelineVideo.onMaxWidthItemInTimeLineChange.invoke(findMaxWidth())
        }
    }
    //endregion

    var isDuplicateContinue = true

    /**
     * Reads the selected item as music. The cast fails when nothing is selected or when the
     * selected item is not a music item.
     */
    val customViewItemMusic:CustomViewItemMusic
        get() =  hashMap[idHashMapSelected] as CustomViewItemMusic

    /**
     * The lane needs the row count before any item is sized, so every add method calls this first.
     * Example: heightView 500 and heightItem 120 give 500/120 = 4, plus 1 = 5 rows, so the lane is
     * 600 px tall.
     */
    fun initValue(){
        if(isInitValue)
            return
        isInitValue = true
        CustomViewItem.totalRow = (LockableScrollView.heightView / CustomViewItem.heightItem) +1
        heightLayoutParent = CustomViewItem.totalRow * CustomViewItem.heightItem
    }

    /**
     * Synchronized on this instance. The key and map entry are registered on the calling thread,
     * while the views are attached later on the UI thread. onAddSuccess runs only when the item
     * invokes onRequestAutoMoveBottom, after collision placement.
     */
    @Synchronized fun addItemMusic(itemViewDataParam:ItemViewData,onAddSuccess:()->Unit){
        initValue()
        val customViewItemMusic = CustomViewItemMusic(mainEditorActivity,this,Type.MUSIC)
        customViewItemMusic.heightLayoutParent = heightLayoutParent
        customViewItemMusic.itemViewData = itemViewDataParam

        // Registers the item's own listeners before the lane's selection and width callbacks are
        // handed to it.
        customViewItemMusic.registerCallBack()
        customViewItemMusic.onItemIsSelected = onItemIsSelected
        customViewItemMusic.onItemUnSelected = onItemUnSelected

        customViewItemMusic.onCallBackForGetMaxWidth = onCallBackForGetMaxWidth

        customViewItemMusic.initLayout(R.layout.custom_view_item_music)

        // The key comes from the caller's data. If the key is already present, the map entry is
        // replaced while listKey gets the key a second time.
        listKey.add(itemViewDataParam.keyInHasMap)
        hashMap[itemViewDataParam.keyInHasMap] = customViewItemMusic

        // Reports the new count as soon as the item is registered, before its views are on screen.
        onSizeHashMapChange.invoke(hashMap.size)

        mainEditorActivity.runOnUiThread {

            layoutParent.addView(customViewItemMusic.viewRoot)
            layoutParent.addView(customViewItemMusic.viewMaskForTouch)

            // Each item view is exactly one row tall; the lane height grows in whole rows.
            customViewItemMusic.viewRoot?.layoutParams?.height = CustomViewItem.heightItem

            // The lane is given fresh LinearLayout params, full width and the current lane height,
            // on every add, so it tracks rows added by earlier placements.
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightLayoutParent
            )
            layoutParent.setLayoutParams(params)
            // The music path callback fires only after both views are attached.
            customViewItemMusic.itemViewData.onSetPathFileMusic.invoke()
            // The item calls this when it is ready to be placed. It resolves overlaps first, so
            // the caller sees the item in its final row.
            customViewItemMusic.onRequestAutoMoveBottom = {
                autoMoveBottomIfCollision(customViewItemMusic.itemViewData.keyInHasMap)
                onAddSuccess.invoke()
            }
        }

    }

    /**
     * Does nothing unless the editor is playing the preview. Every key is cast to
     * CustomViewItemMusic, so this lane must hold only music items; the same holds for
     * releaseMusic and pauseMusic.
     */
    fun playMusic(indexFrame:Int){
        if(!mainEditorActivity.isPlayPreview){
            return
        }

        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                (hashMap[it] as CustomViewItemMusic).play(indexFrame)
            }
        }
    }

    /**
     * Stops and frees each music item's player, for example before the lane is discarded.
     */
    fun releaseMusic(){
        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                (hashMap[it] as CustomViewItemMusic).releaseMusic()
            }
        }
    }

    /**
     * Pauses every music item, in listKey order.
     */
    fun pauseMusic(){
        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                (hashMap[it] as CustomViewItemMusic).pauseMusic()
            }
        }
    }

    /**
     * Builds a strip one row tall and as wide as the photo container, then draws each item's
     * current waveform bitmap at its x position and top 0. Items without a waveform are skipped.
     * Returns null when checkCondition fails.
     */
    fun makeBitmapCollectionMusic(): Bitmap? {

        if(!checkCondition())
            return null

        // Bitmap.createBitmap throws for a width or height of 0 or less, and checkCondition rules
        // that out first.
        val bitmap = Bitmap.createBitmap(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange, CustomViewItem.heightItem, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                if((hashMap[it] as CustomViewItemMusic).bitmapWaveCurrent != null){
                    c.drawBitmap((hashMap[it] as CustomViewItemMusic).bitmapWaveCurrent!!,(hashMap[it] as CustomViewItemMusic).pointCurrent.x, 0f, null);
                }
            }
        }

        return bitmap
    }

    /**
     * Builds a 1 dp tall strip with one coloured bar per item, from the item's x position across
     * the width of its touch mask. Items whose mask has no layout params are skipped. Returns null
     * when checkCondition fails.
     */
    fun makeBitmapCollection(): Bitmap? {

        if(!checkCondition())
            return null

        // Converts 1 dp to pixels with ExtraUtils. Both the bitmap height and each bar's bottom
        // edge use this value.
        val heightCurrent = ExtraUtils.convertDpToPixel(1f,mainEditorActivity ).toInt()

        val bitmap = Bitmap.createBitmap(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange,heightCurrent , Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true

        listKey.forEach {

            if( hashMap.containsKey(it) && hashMap[it] != null ){

                val item = hashMap[it]

                // The containsKey and non-null check has already passed, so this only guards the
                // local copy read from the map.
                if(item ==null){
                    return@forEach
                }

                if(item.viewMaskForTouch!!.layoutParams == null){
                    return@forEach
                }

                // Sticker, text and frame each get a fixed colour; music and effect items fall to
                // the else branch.
                when (item.type){
                    Type.STICKER -> paint.color = Color.parseColor("#3DBC71")
                    Type.TEXT -> paint.color = Color.parseColor("#4CCBCA")
                    Type.FRAME -> paint.color = Color.parseColor("#F3BC4C")
                    else -> paint.color = Color.parseColor("#000000")
                }

                val rectangle1: Rect

                rectangle1 = Rect()
                rectangle1.left = item.pointCurrent.x.toInt()
                rectangle1.top = 0
                // The bar width comes from viewMaskForTouch's layout width, not from viewRoot.
                rectangle1.right = rectangle1.left + item.viewMaskForTouch!!.getLayoutParams().width
                rectangle1.bottom = heightCurrent
                c.drawRect(rectangle1, paint)

            }
        }



        return bitmap
    }

    /**
     * Returns false when the strip width or row height is not positive, or when listKey or hashMap
     * is empty. Both bitmap builders return null in that case.
     */
    private fun checkCondition():Boolean{
        if(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange <= 0)
            return false

        if(CustomViewItem.heightItem<=0)
            return false

        if(listKey.size == 0 || hashMap.size == 0)
            return false

        return  true
    }

    /**
     * Tests whether the span translateX..translateX+width has an end inside another item on the
     * same row, meaning the same viewRoot translationY. The item itself is skipped by key, and
     * edges that only touch count as a hit. Example: another item at x 100 with width 50 covers
     * 100..150; translateX 140 with width 30 hits because 140 lies in range, while 90 with width
     * 80 gives ends 90 and 170, neither in range, so the result is false.
     */
    fun isCollision(translateX:Float,width:Int,itemCurrent: CustomViewItem):Boolean{

        val keyCurrent = itemCurrent.itemViewData.keyInHasMap

        listKey.forEach {
            if(hashMap.containsKey(it) && hashMap[it] != null){
                val item = hashMap[it]!!
                if(!(keyCurrent == it)){
                    if(item.viewRoot!!.translationY == itemCurrent.viewRoot!!.translationY){
                        val posXMin = item.pointCurrent.x
                        val posXMax = item.pointCurrent.x + item.viewRoot!!.layoutParams.width

                        if(posXMin <= translateX && translateX <= posXMax){
                            return true
                        }else if(posXMin <= (translateX + width) && (translateX + width) <= posXMax){
                            return true
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Returns the first item, in listKey order, that checkCollision flags for the given position,
     * or null when there is none. A non-zero widthNew stands in for the item's current width.
     */
    fun isCollision(customViewItemParam:CustomViewItem, pointCurrent:PointF, widthNew:Float = 0f):CustomViewItem? {

        listKey.forEach {
            if(hashMap.containsKey(it) && hashMap[it] != null){
                val childCompare = hashMap[it]!!
                if(checkCollision(customViewItemParam,pointCurrent,widthNew,childCompare)){
                    return childCompare
                }
            }

        }

        return null
    }

    /**
     * Two items can collide only when point.y exactly equals the other item's y, which is a float
     * comparison. After skipping the item itself, four tests run: the left end, then the right end
     * of the proposed span, each inside two's span; then two's left edge, then two's right edge,
     * each inside one's current span from pointCurrent.
     */
    private fun checkCollision(customViewItemOne:CustomViewItem,point:PointF,widthNew:Float,customViewItemTwo:CustomViewItem):Boolean{

        if(point.y != customViewItemTwo.pointCurrent.y)
            return false
        var keyOne = customViewItemOne.itemViewData.keyInHasMap
        if(customViewItemOne is CustomViewItemMusic)
            keyOne = customViewItemOne.itemViewData.keyInHasMap

        var keyTwo = customViewItemTwo.itemViewData.keyInHasMap
        if(customViewItemTwo is CustomViewItemMusic)
            keyTwo = customViewItemTwo.itemViewData.keyInHasMap


        // Equal keys mean the same item, which never collides with itself.
        if(keyOne == keyTwo)
            return false

        val posXMin = customViewItemTwo.pointCurrent.x
        val posXMax = customViewItemTwo.pointCurrent.x + customViewItemTwo.viewRoot!!.layoutParams.width

        if(posXMin <= point.x && point.x <= posXMax){
            return true
        }

        // The right end uses the current view width unless widthNew is non-zero, which lets a
        // resize be checked before it is applied.
        var posXTwo = point.x+customViewItemOne.viewRoot!!.layoutParams.width
        if(widthNew != 0f){
            posXTwo = point.x+widthNew
        }

        if(posXMin <= posXTwo && posXTwo <= posXMax){
            return true
        }

        // These two tests use one's current position, so they catch two lying wholly inside one.
        // Example: one at x 100, width 200; two at 150, width 20; point.x 100. The end tests miss,
        // because 100 and 300 both fall outside 150..170, but 100 <= 150 <= 300 is true.
        if(customViewItemOne.pointCurrent.x <= customViewItemTwo.pointCurrent.x && customViewItemTwo.pointCurrent.x <= (customViewItemOne.pointCurrent.x + customViewItemOne.viewRoot!!.layoutParams.width)){
            return  true
        }

        if(customViewItemOne.pointCurrent.x <= (customViewItemTwo.pointCurrent.x+customViewItemTwo.viewRoot!!.layoutParams.width) && (customViewItemTwo.pointCurrent.x+customViewItemTwo.viewRoot!!.layoutParams.width) <= (customViewItemOne.pointCurrent.x + customViewItemOne.viewRoot!!.layoutParams.width)){
            return  true
        }
        return false
    }

    /**
     * Posts to the UI thread. When the item overlaps another, it moves down one row, and the lane
     * grows by a row when the new top reaches the lane height; the recursive call then repeats the
     * check from the new row. Example: heightItem 120, lane 600, item at y 480 overlapping: the
     * new y is 600, which is >= 600, so the lane becomes 720 and the item moves to 600.
     */
    fun autoMoveBottomIfCollision(idHashMap:Long){
        mainEditorActivity.runOnUiThread {
            if(hashMap.containsKey(idHashMap) && hashMap[idHashMap] != null){

                val customViewItemBase = hashMap[idHashMap]!!
                val isCollision = isCollision(customViewItemBase,customViewItemBase.pointCurrent)

                if(isCollision!= null){
                    // The y position of the next row down.
                    val heightCouting = customViewItemBase.pointCurrent.y + CustomViewItem.heightItem
                    if(heightCouting >= heightLayoutParent ){
                        // The setter also passes the new height to every item. totalRow is read
                        // through CustomViewItem itself, so it is not held per lane.
                        heightLayoutParent += CustomViewItem.heightItem
                        CustomViewItem.totalRow +=1

                        Log.d(tag,"CustomViewItem.heightLayoutParent autoMoveBottomIfCollision = ${heightLayoutParent}")
                        layoutParent.layoutParams.height = heightLayoutParent
                        layoutParent.requestLayout()
                        layoutParent.invalidate()
                    }

                    customViewItemBase.viewRoot!!.translationY = heightCouting
                    customViewItemBase.viewMaskForTouch!!.translationY = heightCouting
                    customViewItemBase.viewMaskForTouch!!.requestLayout()
                    // pointCurrent must follow the translation, because every collision test reads
                    // pointCurrent rather than the view.
                    customViewItemBase.pointCurrent = PointF(customViewItemBase.viewRoot!!.translationX, heightCouting)
                    hashMap[idHashMap] = customViewItemBase

                    // keep moving down until the item no longer collides
                    autoMoveBottomIfCollision(idHashMap)
                }
            }
        }
    }

    /**
     * Called only from the heightLayoutParent setter, so items never hold a stale lane height.
     */
    private fun updateHeightLayoutParentForChild(){
        listKey.forEach {
            if(hashMap.containsKey(it) && hashMap[it] != null){
                (hashMap[it] as CustomViewItem).heightLayoutParent = heightLayoutParent
            }
        }
    }

    /**
     * The default of -1 means the selected item. The work is posted to the UI thread; an unknown
     * key does nothing and fires no callbacks. Touch listeners come off first, and a music item's
     * player is released before its views leave the layout.
     */
    fun delete(idHashMapNeedDeleteParam:Long = -1){

        // The target key is fixed at call time, so a later change of selection does not affect
        // which item is removed.
        val idHashMapNeedDelete: Long = if(idHashMapNeedDeleteParam  == -1.toLong()){
            idHashMapSelected
        }else{
            idHashMapNeedDeleteParam
        }

           mainEditorActivity.runOnUiThread {
               if(hashMap.containsKey(idHashMapNeedDelete) && hashMap[idHashMapNeedDelete] != null){

                   val item = hashMap[idHashMapNeedDelete]!!

                   item.unRegisterOnTouchListener()

                   if(item.type == Type.MUSIC){
                       (item as CustomViewItemMusic).releaseMusic()
                   }

                   layoutParent.removeView(item.viewRoot)
                   layoutParent.removeView(item.viewMaskForTouch)

                   layoutParent.requestLayout()
                   layoutParent.invalidate()

                   // The item leaves the map and listKey together, so the two stay matched for
                   // mergedAudio's size check.
                   hashMap.remove(idHashMapNeedDelete)
                   listKey.remove(idHashMapNeedDelete)
                   idHashMapSelected = -1

                   // The default width callback ignores its argument and recomputes findMaxWidth,
                   // so the timeline can shrink once the item is gone.
                   onCallBackForGetMaxWidth.invoke(item)

                   onItemUnSelected.invoke(idHashMapNeedDelete)
                   onSizeHashMapChange.invoke(hashMap.size)
                   onDeleteSuccess.invoke()
               }
           }
    }

    /**
     * Carries the selected item's startIndexFrame over to the new data, deletes the selected item,
     * then adds the new music item and selects it once it has been placed. delete() reads
     * idHashMapSelected before addItemMusic runs.
     */
    fun replace(itemViewData:ItemViewData){

        if(hashMap.containsKey(idHashMapSelected) && hashMap[idHashMapSelected] != null){
            itemViewData.startIndexFrame = hashMap[idHashMapSelected]!!.itemViewData.startIndexFrame
        }

        delete()
        addItemMusic(itemViewData, {
            hashMap[itemViewData.keyInHasMap]?.apply {
                onItemIsSelected.invoke(itemViewData.keyInHasMap)
            }
        })
    }

    /**
     * Clones the selected music item's data, swaps in the new download link and save path, then
     * runs replace with the clone.
     */
    fun replaceItemTab(linkDownloadMp3:String, pathSaveFile:String, nameMp3:String){
        val itemViewData = (hashMap[idHashMapSelected] as CustomViewItemMusic).itemViewData.clone()
        itemViewData.linkDownloadMp3 = linkDownloadMp3
        itemViewData.pathSaveFile = pathSaveFile
        replace(itemViewData)
    }

    /**
     * isDuplicateContinue is cleared here and set again only inside the new copy's add callback,
     * which blocks a second duplicate until the first has been placed.
     */
    @Synchronized fun duplicateMusic(){

        if(!isDuplicateContinue){
            return
        }
        if(hashMap.containsKey(idHashMapSelected) && hashMap[idHashMapSelected] != null){
            isDuplicateContinue = false
            val customViewItemMusic = hashMap[idHashMapSelected] as CustomViewItemMusic

            val startIndexFrame = customViewItemMusic.itemViewData.startIndexFrame
            val endIndexFrame = customViewItemMusic.itemViewData.endIndexFrame
            val linkDownloadMp3 = customViewItemMusic.itemViewData.linkDownloadMp3
            val pathSaveFile = customViewItemMusic.itemViewData.pathSaveFile
            val nameMp3 = customViewItemMusic.itemViewData.nameMp3
            val positionEffectVoice = customViewItemMusic.itemViewData.positionEffectVoice
            val pathDefault = customViewItemMusic.itemViewData.pathDefault
            val durationFadeIn = customViewItemMusic.itemViewData.durationFadeIn
            val durationFadeOut = customViewItemMusic.itemViewData.durationFadeOut
            val speedAudio = customViewItemMusic.itemViewData.speedAudio
            val durationEnd = customViewItemMusic.itemViewData.durationEnd

            // A fresh ItemViewData is filled field by field instead of cloned, so its key comes
            // from ItemViewData's own default rather than from the source item.
            val itemViewData = ItemViewData()

            itemViewData.linkDownloadMp3= linkDownloadMp3
            itemViewData.pathSaveFile= pathSaveFile
            itemViewData.nameMp3= nameMp3
            itemViewData.startIndexFrame= startIndexFrame
            itemViewData.endIndexFrame = endIndexFrame
            itemViewData.durationEnd = durationEnd
            itemViewData.positionEffectVoice = positionEffectVoice
            itemViewData.pathDefault = pathDefault
            itemViewData.durationFadeIn = durationFadeIn
            itemViewData.durationFadeOut = durationFadeOut
            itemViewData.speedAudio= speedAudio

            // After placement, the copy takes the source's start and end durations, frame indices
            // and width again, and becomes the selected item.
            addItemMusic(itemViewData, {
                if(hashMap.containsKey(itemViewData.keyInHasMap) && hashMap[itemViewData.keyInHasMap] != null){
                    (hashMap[itemViewData.keyInHasMap] as CustomViewItemMusic).apply {
                        onItemIsSelected.invoke(this.itemViewData.keyInHasMap)
                        this.itemViewData.durationStart = customViewItemMusic.itemViewData.durationStart
                        this.itemViewData.durationEnd = customViewItemMusic.itemViewData.durationEnd
                        this.itemViewData.startIndexFrame = customViewItemMusic.itemViewData.startIndexFrame
                        this.itemViewData.endIndexFrame = customViewItemMusic.itemViewData.endIndexFrame
                        this.setWidthViewRoot(customViewItemMusic.viewRoot!!.layoutParams.width)
                        isDuplicateContinue = true

                        onItemIsSelected.invoke(this.itemViewData.keyInHasMap)
                    }
                }
            })

        }
    }

    /**
     * Splits the selected music item at the given frame: the item keeps the left part and a clone
     * becomes the right part. Each part must be at least three frames wide. Example: widthOneFrame
     * 10, item at x 100 with width 200, split at px 150: the parts are 50 and 150 wide, both >=
     * 30, so the split goes ahead; at px 120 the left part would be 20 wide, so a toast is shown
     * and nothing changes.
     */
    fun splitMusic(indexFrameCurrent: Int){

        if(hashMap.containsKey(idHashMapSelected) && hashMap[idHashMapSelected] != null){

            val customViewItemMusic = hashMap[idHashMapSelected] as CustomViewItemMusic

            var  widthSlide= CustomViewItem.getPxFromIndexFrame(indexFrameCurrent) - customViewItemMusic.pointCurrent.x
            val widthUpdateEnd =  customViewItemMusic.viewRoot!!.layoutParams.width - widthSlide

            if(widthSlide < (CustomTimelineVideo.widthOneFrame*3) || widthUpdateEnd < (CustomTimelineVideo.widthOneFrame*3)){
                mainEditorActivity.runOnUiThread {
                    T.show(R.string.message_split_fail)
                }
                return
            }

            // The left part is shrunk and its frame indices are rebuilt from its current x.
            customViewItemMusic.setWidthViewRoot(widthSlide.toInt())
            customViewItemMusic.updateIndexFrameStartEnd(customViewItemMusic.pointCurrent.x)


            // defineWidthItemPhoto pixels stand for one second, so width becomes milliseconds.
            // Example: defineWidthItemPhoto 100, widthSlide 50, durationStart 2000 gives
            // durationEnd 2500, capped at the player's duration.
            customViewItemMusic.itemViewData.durationEnd =  (customViewItemMusic.itemViewData.durationStart+(widthSlide*1000/ CustomTimelineVideo.defineWidthItemPhoto)).toInt()

            if(customViewItemMusic.itemViewData.durationEnd >= customViewItemMusic.mediaPlayer!!.duration){
                customViewItemMusic.itemViewData.durationEnd = customViewItemMusic.mediaPlayer!!.duration
            }
            // The right part starts one frame after the left part's new end frame.
            val startIndexFrame = customViewItemMusic.itemViewData.endIndexFrame + 1

            val itemViewData = customViewItemMusic.itemViewData.clone()
            // The clone needs its own key, so the current time is used.
            itemViewData.keyInHasMap = System.currentTimeMillis()
            itemViewData.startIndexFrame = startIndexFrame

            addItemMusic(itemViewData,{
                if(hashMap.containsKey(itemViewData.keyInHasMap) && hashMap[itemViewData.keyInHasMap] != null){
                    val customViewItemMusicaAddLast = hashMap[itemViewData.keyInHasMap] as CustomViewItemMusic

                    // The right part resumes the audio where the left part stops, and its length
                    // comes from the remaining width. The end is capped at the player duration
                    // divided by speedAudio; for example, 10000 at speed 2 gives a cap of 5000.
                    customViewItemMusicaAddLast.itemViewData.durationStart =customViewItemMusic.itemViewData.durationEnd
                    customViewItemMusicaAddLast.itemViewData.durationEnd = (customViewItemMusicaAddLast.itemViewData.durationStart+(widthUpdateEnd *1000/ CustomTimelineVideo.defineWidthItemPhoto)).toInt()

                    val maxDurationEnd =customViewItemMusicaAddLast.mediaPlayer!!.duration/customViewItemMusicaAddLast.itemViewData.speedAudio

                    if(customViewItemMusicaAddLast.itemViewData.durationEnd >= maxDurationEnd){
                        customViewItemMusicaAddLast.itemViewData.durationEnd = maxDurationEnd.toInt()
                    }
                    customViewItemMusicaAddLast.setWidthViewRoot(widthUpdateEnd.toInt())
                    customViewItemMusicaAddLast.updateIndexFrameStartEnd(customViewItemMusicaAddLast.pointCurrent.x)
                    // The new right part becomes the selected item once it has been placed.
                    customViewItemMusicaAddLast.onItemIsSelected.invoke(itemViewData.keyInHasMap)
                }
            })
        }
    }

    /**
     * Returns the rightmost edge, the largest x plus width over all items whose view and layout
     * params exist, or 0 for an empty lane. The timeline width follows this value.
     */
    fun findMaxWidth():Int{
        var maxWidthOffItem = 0

        if(listKey == null || hashMap == null){
            return maxWidthOffItem
        }

        listKey.forEach {
            if(hashMap.containsKey(it) && hashMap[it] != null){
                val item = hashMap[it]
                if(item!!.viewRoot != null){
                    if(item.viewRoot!!.layoutParams!=null) {
                        maxWidthOffItem = maxWidthOffItem.coerceAtLeast((item.pointCurrent.x+item.viewRoot!!.layoutParams.width).toInt())
                    }
                }
            }
        }
        Log.d(tag,"maxWidthOffItem = ${maxWidthOffItem}")
        return maxWidthOffItem
    }

    /**
     * Marks the mixer as running, clears the last mix path, then processes each music item and
     * mixes the results. It fails at once when the lane is empty or listKey and hashMap differ in
     * size. Every key is cast to music, and both outcomes clear the running flag.
     */
    fun mergedAudio(mergedDone:(path:String)->Unit,mergedFail:()->Unit){

        ManagerMusic.isMixerRunning = true
        ManagerMusic.pathFileMixer = ""

        if( listKey.size != hashMap.size || listKey.size == 0 || hashMap.size == 0){
            ManagerMusic.isMixerRunning = false
            mergedFail.invoke()
            return
        }

       // Makes sure the working folder exists before any copy is written into it.
       File(ConfigCameraG.pathFolderMixerMusic).mkdirs()

        val listAudio = arrayListOf<Input>()

        listKey.forEach {

            val customViewItem = hashMap[it] as CustomViewItemMusic

           // Frame index scaled by FPS_TIME (33.333332) * 1000 and truncated. Example: frame 30 gives
           // 999999.96, which toLong makes 999999.
           var startOffset = (customViewItem.itemViewData.startIndexFrame*ConfigCameraG.FPS_TIME*1000f).toLong()

            Log.d("GIOIAAAA"," customViewItem.itemViewData.durationStart  = ${customViewItem.itemViewData.durationStart }" )
            Log.d("GIOIAAAA"," customViewItem.itemViewData.durationEnd  = ${customViewItem.itemViewData.durationEnd }" )
            Log.d("GIOIAAAA"," startOffset  = ${startOffset }" )
            Log.d("GIOIAAAA"," CustomViewMain.totalDuration  = ${CustomViewMain.totalDuration }" )
            Log.d("GIOIAAAA"," A  = ${((customViewItem.itemViewData.durationEnd*1000)-(customViewItem.itemViewData.durationStart*1000)+startOffset)/1000}" )

            // The timestamp plus the key gives each item its own set of intermediate files, with
            // prefixes copy_, volume_, speed_, fadein_ and fadeout_.
            val name = "${System.currentTimeMillis()}_$it.mp3"
            val pathVolume =   "${ConfigCameraG.pathFolderMixerMusic}/volume_${name}"
            val pathCopyMp3 =   "${ConfigCameraG.pathFolderMixerMusic}/copy_${name}"
            val fileCopy = File(pathCopyMp3)
            // Any old copy is removed; copyTo is also told to overwrite.
            if(fileCopy.exists()){
                fileCopy.delete()
            }
            // The FFMPEG steps work on a copy, so the file at pathSaveFile is never the one they
            // read.
            File(customViewItem.itemViewData.pathSaveFile).copyTo(File(pathCopyMp3), true)

            // Each item adds exactly one Input, on success or fallback alike, so whichever item
            // finishes last brings listAudio up to listKey.size and starts the mix.
            runMergeAudio(pathCopyMp3,pathVolume,name,customViewItem, listAudio,startOffset){
                if(listKey.size == listAudio.size){
                    MergeAudioAction(listAudio,{
                        ManagerMusic.isMixerRunning = false
                        mergedFail.invoke()
                    },this,{
                        ManagerMusic.isMixerRunning = false
                        ManagerMusic.pathFileMixer = it
                        mergedDone.invoke(it)
                    }).invoke()
                }
            }
        }
    }

    /**
     * Chains volume, then speed, then fade in, then fade out. Each step hands on either its output
     * path or, when skipped or failed, its input path. The final Input uses the last path,
     * startOffset, and durationStart and durationEnd scaled by 1000 like startOffset. If the
     * volume step fails, an Input is built from the original pathSaveFile instead, and the speed
     * and fades are skipped.
     */
    private fun runMergeAudio(pathCopyMp3:String,pathVolume:String,name:String,customViewItem:CustomViewItemMusic,listAudio:ArrayList<Input>,startOffset:Long,onSuccess:()->Unit) {
        FFMPEG.volumeMp3(pathCopyMp3, pathVolume, customViewItem.itemViewData.volume,{

                runSpeed(customViewItem,pathVolume,"${ConfigCameraG.pathFolderMixerMusic}/speed_${name}"){
                    runFadeIn(customViewItem,it,"${ConfigCameraG.pathFolderMixerMusic}/fadein_${name}"){
                        runFadeOut(customViewItem,it,"${ConfigCameraG.pathFolderMixerMusic}/fadeout_${name}"){
                            listAudio.add(Input(Uri.fromFile(File(it)), 0, startOffset, customViewItem.itemViewData.durationStart * 1000L, 1000L * customViewItem.itemViewData.durationEnd))
                            onSuccess.invoke()
                        }
                    }
                }
            },{
                listAudio.add(Input(customViewItem.itemViewData.pathSaveFile,"mp3",1f,startOffset))
                onSuccess.invoke()
            })
    }

    /**
     * Runs only when durationFadeOut is above 0. The fade starts at durationEnd/1000 minus the
     * fade length; for example, 12500/1000 = 12 and a fade of 3 starts at 9. On success the output
     * is passed on and the input file is then deleted; on failure the input is passed on.
     */
    internal fun runFadeOut(customViewItem:CustomViewItemMusic,pathIn:String,pathFadeOut:String,onSuccess:(String)->Unit){
        if(customViewItem.itemViewData.durationFadeOut > 0){
            FFMPEG.fadeOutMp3(pathIn,pathFadeOut,customViewItem.itemViewData.durationFadeOut,(customViewItem.itemViewData.durationEnd/1000)-customViewItem.itemViewData.durationFadeOut, {
                onSuccess.invoke(pathFadeOut)
                File(pathIn).delete()
            },{
                onSuccess.invoke(pathIn)
            })
        }else{
            onSuccess.invoke(pathIn)
        }
    }

    /**
     * Skipped when speedAudio is exactly 1f. On success the sped-up file is passed on and the
     * input is then deleted; on failure the input is kept and passed on.
     */
    internal fun runSpeed(customViewItem:CustomViewItemMusic,pathInput:String,pathOutPut:String,onSuccess:(String)->Unit){
        if(customViewItem.itemViewData.speedAudio !=1f ){
            FFMPEG.speedMp3(pathInput,pathOutPut,customViewItem.itemViewData.speedAudio, {
                onSuccess.invoke(pathOutPut)
                File(pathInput).delete()
            },{

                onSuccess.invoke(pathInput)
            })
        }else{
            onSuccess.invoke(pathInput)
        }
    }

    /**
     * Runs only when durationFadeIn is above 0. On success the input file is deleted before the
     * fade-in path is passed on; on failure the input path is passed on.
     */
    internal fun runFadeIn(customViewItem:CustomViewItemMusic,pathVolume:String,pathFadeIn:String,onSuccess:(String)->Unit){
        if(customViewItem.itemViewData.durationFadeIn > 0){
            FFMPEG.fadeInMp3(pathVolume,pathFadeIn,customViewItem.itemViewData.durationFadeIn,{
                File(pathVolume).delete()
                onSuccess.invoke(pathFadeIn)
            },{
                onSuccess.invoke(pathVolume)
            })
        }else{
            onSuccess.invoke(pathVolume)
        }
    }



    /**
     * Adds a TEXT item starting at indexFrame. Its key comes from the item's own data, and it is
     * returned at once, before the views are attached. onAddSuccess gets the key after placement.
     */
    fun addItemTextSticker(itemSticker: ItemSticker, indexFrame:Int, onAddSuccess:(idSticker:Long)->Unit):Long{

        initValue()

        val customViewItemSticker = CustomViewItemSticker(mainEditorActivity,this,Type.TEXT)
        customViewItemSticker.heightLayoutParent = heightLayoutParent
        customViewItemSticker.itemViewData.startIndexFrame = indexFrame

        customViewItemSticker.onItemIsSelected = onItemIsSelected
        customViewItemSticker.onItemUnSelected = onItemUnSelected

        customViewItemSticker.onCallBackForGetMaxWidth = onCallBackForGetMaxWidth
        customViewItemSticker.idSticker = itemSticker.itemStickerData.id

        customViewItemSticker.initLayout(R.layout.custom_view_item_text_sticker)

        listKey.add(customViewItemSticker.itemViewData.keyInHasMap)
        hashMap[customViewItemSticker.itemViewData.keyInHasMap] = customViewItemSticker

        onSizeHashMapChange.invoke(hashMap.size)
        mainEditorActivity.runOnUiThread {
            layoutParent.addView(customViewItemSticker.viewRoot)
            layoutParent.addView(customViewItemSticker.viewMaskForTouch)

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightLayoutParent
            )

            layoutParent.setLayoutParams(params)
            customViewItemSticker.onRequestAutoMoveBottom = {
                autoMoveBottomIfCollision(customViewItemSticker.itemViewData.keyInHasMap)
                onAddSuccess.invoke(customViewItemSticker.itemViewData.keyInHasMap)
            }

            // initPositionStart runs after onRequestAutoMoveBottom is set, so the callback is in
            // place when positioning starts.
            customViewItemSticker.initPositionStart(itemSticker)
        }
        return customViewItemSticker.itemViewData.keyInHasMap
    }

    /**
     * Returns the item cast as a sticker, or null when the key is absent.
     */
    fun getItemSticker(idHashMap:Long):CustomViewItemSticker?{
        if( hashMap.containsKey(idHashMap) && hashMap[idHashMap] != null ){
            return hashMap[idHashMap] as CustomViewItemSticker
        }
        return null
    }

    /**
     * Returns the item of any type, or null when the key is absent.
     */
    fun getItem(idHashMap:Long):CustomViewItem?{
        if( hashMap.containsKey(idHashMap) && hashMap[idHashMap] != null ){
            return hashMap[idHashMap]
        }
        return null
    }

    /**
     * Shows the mask on every item whose idSticker matches, not only the first. Each item is cast
     * to a sticker. The put stores the same object back under the same key.
     */
    fun showLayoutMaskItemSticker(idSticker:String){
        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                val customViewItemSticker = hashMap[it] as CustomViewItemSticker
                if(customViewItemSticker.idSticker == idSticker){
                    customViewItemSticker.showLayoutMask()
                    hashMap.put(it,customViewItemSticker)
                }
            }
        }
    }

    /**
     * Updates only the first item whose idSticker matches, setting the text on the UI thread, then
     * returns.
     */
    fun updateTextTitle(idSticker:String,str:String){
        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                val customViewItemSticker = hashMap[it] as CustomViewItemSticker
                if(customViewItemSticker.idSticker == idSticker){
                    mainEditorActivity.runOnUiThread {
                        customViewItemSticker.title?.text = str
                    }

                    return
                }
            }
        }
    }

    /**
     * Works like addItemTextSticker, but the key is the current time and the thumbnail follows
     * typeSticker. COVER_EMOJI puts bitmapThumb into imvCover, FRAME puts bitmapThumb into
     * imvTypeFilter, and any other type puts bitmapCover into imvCover.
     */
    fun addItemSticker(itemSticker: ItemSticker,indexFrame:Int,typeSticker:TypeSticker = TypeSticker.LIST_PHOTO,type: Type = Type.STICKER, onAddSuccess:(idSticker:Long)->Unit):Long{

        initValue()

        val customViewItemSticker = CustomViewItemSticker(mainEditorActivity,this,type)
        customViewItemSticker.heightLayoutParent = heightLayoutParent
        customViewItemSticker.itemViewData.startIndexFrame = indexFrame

        customViewItemSticker.onItemIsSelected = onItemIsSelected
        customViewItemSticker.onItemUnSelected = onItemUnSelected

        customViewItemSticker.onCallBackForGetMaxWidth = onCallBackForGetMaxWidth
        customViewItemSticker.idSticker = itemSticker.itemStickerData.id
        customViewItemSticker.itemSticker = itemSticker
        customViewItemSticker.initLayout(R.layout.custom_view_item_sticker)

        // Runs whenever the sticker's cover changes; the view is updated on the UI thread.
        itemSticker.onBitmapCoverChange = {

            mainEditorActivity.runOnUiThread {
                when(typeSticker){
                    TypeSticker.COVER_EMOJI -> {
                        customViewItemSticker.viewRoot!!.findViewById<android.widget.ImageView>(R.id.imvCover).setImageBitmap(itemSticker.bitmapThumb)
                    }

                    TypeSticker.FRAME ->{
                        customViewItemSticker.viewRoot!!.findViewById<android.widget.ImageView>(R.id.imvTypeFilter).setImageBitmap(itemSticker.bitmapThumb)
                    }

                    else -> {
                        customViewItemSticker.viewRoot!!.findViewById<android.widget.ImageView>(R.id.imvCover).setImageBitmap(itemSticker.bitmapCover)
                    }
                }
            }
        }

        val currentTimeMillis = System.currentTimeMillis()
        // The time-based key replaces the data's own key, and it is also what onAddSuccess
        // receives and what the method returns.
        customViewItemSticker.itemViewData.keyInHasMap = currentTimeMillis
        listKey.add(currentTimeMillis)
        hashMap[currentTimeMillis] = customViewItemSticker

        onSizeHashMapChange.invoke(hashMap.size)
        mainEditorActivity.runOnUiThread {

            layoutParent.addView(customViewItemSticker.viewRoot)
            layoutParent.addView(customViewItemSticker.viewMaskForTouch)

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightLayoutParent
            )

            layoutParent.setLayoutParams(params)

            Log.d(tag,"CustomViewItem.heightLayoutParent addItemSticker = ${heightLayoutParent}")
            customViewItemSticker.onRequestAutoMoveBottom = {
                autoMoveBottomIfCollision(customViewItemSticker.itemViewData.keyInHasMap)
                onAddSuccess.invoke(currentTimeMillis)
            }
            customViewItemSticker.initPositionStart(itemSticker)
        }
        return currentTimeMillis
    }

    /**
     * Deletes the first item whose idSticker matches and then stops; the removal itself is posted
     * to the UI thread by delete.
     */
    fun deleteItemWithID(idSticker:String){
        try {
            listKey.forEach {
                if( hashMap.containsKey(it) && hashMap[it] != null ){
                    val customViewItemSticker = hashMap[it] as CustomViewItemSticker
                    if(customViewItemSticker.idSticker == idSticker){
                        delete(customViewItemSticker.itemViewData.keyInHasMap)
                        return
                    }
                }
            }
        }catch (e:ConcurrentModificationException){
            // listKey changed while iterating; nothing else to delete
        }
    }

    /**
     * Collects each item's data in listKey order; this list is what the lane's items look like
     * when saved.
     */
    fun getListItemViewData():ArrayList<ItemViewData>{
        val listItemViewData = arrayListOf<ItemViewData>()
        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                listItemViewData.add(hashMap[it]!!.itemViewData)
            }}
        return listItemViewData
    }

    /**
     * Asks every item to recompute its width after the width of one frame changes, for example
     * after zooming.
     */
    fun updateWidthWhenWidthOneFrameChange(){
        listKey.forEach {
            if( hashMap.containsKey(it) && hashMap[it] != null ){
                (hashMap[it])?.updateWidthWhenWidthOneFrameChange()
            }
        }
    }


    /**
     * The effect item takes its key from itemEffect's data, so the effect and its timeline item
     * share one key. The frame-range callback is passed through to the item, and onAddSuccess runs
     * after placement.
     */
    fun addItemEffect(itemEffect: BaseItemEffect,onCallBackForIndexFrameStartAndEndChange:(startIndexFrame:Int,endIndexFrame:Int)->Unit,onAddSuccess:()->Unit){

        initValue()

        val customViewItemEffect = CustomViewItemEffect(mainEditorActivity,this,Type.EFFECT)
        customViewItemEffect.heightLayoutParent = heightLayoutParent

        customViewItemEffect.onItemIsSelected = onItemIsSelected
        customViewItemEffect.onItemUnSelected = onItemUnSelected

        customViewItemEffect.onCallBackForGetMaxWidth = onCallBackForGetMaxWidth

        customViewItemEffect.baseItemEffect = itemEffect

        customViewItemEffect.onCallBackForIndexFrameStartAndEndChange = onCallBackForIndexFrameStartAndEndChange
        customViewItemEffect.initLayout(R.layout.custom_view_item_effect)


        val keyInHasMap = itemEffect.itemEffectData.keyInHasMap
        customViewItemEffect.itemViewData.keyInHasMap = keyInHasMap

        listKey.add(keyInHasMap)
        hashMap[keyInHasMap] = customViewItemEffect

        onSizeHashMapChange.invoke(hashMap.size)
        mainEditorActivity.runOnUiThread {

            layoutParent.addView(customViewItemEffect.viewRoot)
            layoutParent.addView(customViewItemEffect.viewMaskForTouch)

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightLayoutParent
            )

            layoutParent.setLayoutParams(params)

            customViewItemEffect.onRequestAutoMoveBottom = {
                autoMoveBottomIfCollision(customViewItemEffect.itemViewData.keyInHasMap)
                onAddSuccess.invoke()
            }

            customViewItemEffect.initPositionStart(itemEffect)

        }
    }

    /**
     * Returns the selected item cast as an effect, or null when nothing is selected.
     */
    fun getItemEffectCurrent():CustomViewItemEffect?{
        if( hashMap.containsKey(idHashMapSelected) && hashMap[idHashMapSelected] != null ){
            return hashMap[idHashMapSelected] as CustomViewItemEffect
        }
        return null
    }

    /**
     * Counts listKey, not hashMap; mergedAudio treats any difference between the two counts as a
     * failure.
     */
    fun getCountTotalItemInList():Int{
        return listKey.size
    }
}
