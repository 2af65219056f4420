/*
 * Adds a video overlay effect to the editor timeline and draws its decoded frames over the preview
 * with a blend mode and fade alpha. The five-argument newItemLocal packs its values into an
 * ItemEffectData and hands it to the other newItemLocal. That method creates a fresh
 * ItemVideoEffect, registers it with the ControllerEffects and the timeline manager, then loads
 * its frames from the uri and calls onSuccess once loading finishes. Timeline callbacks write the
 * new start and end frames back into the shared ItemEffectData, and onDraw reads them, through
 * getAlpha, for every frame.
 */
package g3.version2.effects.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.util.Log

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil

import java.io.File

import mylibsutil.util.UtilLib

class ItemVideoEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    fun newItemLocal(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        uri: String,
        pathFolderEffect: String,
        title: String,
        keyEffect: String,
        positionInAdapter: Int,
        onSuccess: () -> Unit
    ) {
        val itemEffectData = ItemEffectData()
        itemEffectData.uri = uri
        itemEffectData.pathFolderEffect = pathFolderEffect
        itemEffectData.title = title
        itemEffectData.keyEffect = keyEffect
        itemEffectData.positionInAdapter = positionInAdapter
        // The effect starts at the video frame index that managerEffects last saved.
        itemEffectData.startIndexFrame =
            mainEditorActivity.managerEffects!!.saveIndexFrameCurrentOfVideo

        newItemLocal(
            mainEditorActivity,
            controllerVideoEffects,
            managerCustomViewItemInTimeLine,
            itemEffectData,
            onSuccess
        )
    }

    fun newItemLocal(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemDataEffect: ItemEffectData,
        onSuccess: () -> Unit
    ) {
        // With a negative saved index the method returns before anything is added, so onSuccess is
        // not called.
        if (mainEditorActivity.managerEffects!!.saveIndexFrameCurrentOfVideo < 0) {
            return
        }

        mainEditorActivity.pausePreview()

        // A separate instance is built rather than this one; its data is assigned before init
        // runs.
        val newItemEffect = ItemVideoEffect(
            mainEditorActivity,
            controllerVideoEffects,
        ).apply {
            this.itemEffectData = itemDataEffect
            init()
        }

        // Only for a new item outside a template project: the previous preview effect is deleted
        // by its key and the new item's keyInHasMap becomes the preview key, so each new pick
        // replaces the last preview.
        if (!newItemEffect.itemEffectData.isReloadFromCache
            && mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE
        ) {
            mainEditorActivity.managerEffects
                ?.deleteEffectByKeyEffect(
                    mainEditorActivity.managerEffects!!.keyEffectPreview,
                )
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = newItemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(newItemEffect)

        managerCustomViewItemInTimeLine.addItemEffect(
            newItemEffect,
            { startFrame, endFrame ->
                newItemEffect.itemEffectData.startIndexFrame = startFrame
                newItemEffect.itemEffectData.endIndexFrame = endFrame
                controllerVideoEffects.updateIndexFrameForItem(newItemEffect)
            },
            {
                // In template projects the stored uri is relative to the template folder, so it is
                // made absolute, and a frame folder named by the MD5 of that full uri is created
                // under the template folder if it is missing.
                if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
                    newItemEffect.itemEffectData.uri = AppUtil.getFullPath(
                        mainEditorActivity.pathFolderTemplateCurrent,
                        newItemEffect.itemEffectData.uri
                    )

                    val folderEffect =
                        UtilLib.getInstance().md5(newItemEffect.itemEffectData.uri)

                    newItemEffect.itemEffectData.pathFolderEffect =
                        mainEditorActivity.pathFolderTemplateCurrent + "/" + folderEffect

                    val folderCacheE = File(newItemEffect.itemEffectData.pathFolderEffect)
                    if (!folderCacheE.exists()) {
                        folderCacheE.mkdirs()
                    }
                }

                // When loading ends, playback of the preview starts only for new, non-template
                // items, but onSuccess is called in every case.
                newItemEffect.loadFrameFromUri(
                    newItemEffect.itemEffectData.uri,
                    newItemEffect.itemEffectData.pathFolderEffect,
                    {
                        if (!newItemEffect.itemEffectData.isReloadFromCache
                            && mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE) {
                            playPreview(newItemEffect)
                        }

                        onSuccess()
                    }
                )

                // This scroll and redraw run straight after loading is started, without waiting
                // for it to finish.
                if (!newItemEffect.itemEffectData.isReloadFromCache
                    && mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE) {
                    mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(newItemEffect.itemEffectData.startIndexFrame)
                    mainEditorActivity.refreshDraw()
                }
            }
        )
    }


    var easingInterpolator: EasingInterpolator? = null
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        Log.d(tag, "onDraw itemEffectData.drawMode = ${itemEffectData.drawMode}")

        // Nothing is drawn when no frame exists for this index.
        val frameNeedDraw =
            getBitmapFrameNeedDraw(indexFrame) ?: return

        // The blend mode comes from the item's drawMode and the opacity from the fade windows in
        // getAlpha.
        paint.xfermode = PorterDuffXfermode(itemEffectData.drawMode)
        paint.alpha = getAlpha(indexFrame)

        canvasDraw.drawBitmap(frameNeedDraw, matrixDraw, paint)

        // Resetting clears the xfermode and alpha so the shared paint does not carry them into
        // later draws.
        paint.reset()
    }

    /**
     * Loop fades start off and the start and end fades start on; each fade spans a 10-frame
     * window.
     */
    private var isAlphaInLoop: Boolean = false
    private var isAlphaOutLoop: Boolean = false
    private val totalFrameAlphaLoop = 10
    private var isAlphaStart = true
    private var isAlphaEnd = true
    private val totalFrameAlphaStartEnd = 10

    fun releaseListFrame() {
        // Each frame bitmap is released.
        listFrames.forEach {
            AppUtil.releaseBitmap(it)
        }
    }

    // Fades in at the start and out at the end of the effect, and optionally at each loop of its frames.
    private fun getAlpha(indexFrameDrawCurrent: Int): Int {
        // Windows are checked in order, so where the start and end windows overlap in an effect
        // shorter than 20 frames, the fade-in wins. Example: startIndexFrame 100 gives frames 100
        // to 110, passed to getValue with start 100, length 10 and a range from 0 to 255.
        return if (isAlphaStart
            && itemEffectData.startIndexFrame <= indexFrameDrawCurrent
            && indexFrameDrawCurrent <= itemEffectData.startIndexFrame + totalFrameAlphaStartEnd
        ) {
            val value = BaseCalculatorAnimation.getValue(
                indexFrameDrawCurrent,
                itemEffectData.startIndexFrame,
                totalFrameAlphaStartEnd,
                0f,
                255f
            )

            value.toInt()

        } else if (isAlphaEnd
            && itemEffectData.endIndexFrame - totalFrameAlphaStartEnd <= indexFrameDrawCurrent
            && indexFrameDrawCurrent <= itemEffectData.endIndexFrame
        ) {
            val value = BaseCalculatorAnimation.getValue(
                indexFrameDrawCurrent,
                itemEffectData.endIndexFrame - totalFrameAlphaStartEnd,
                totalFrameAlphaStartEnd,
                255f,
                0f
            )

            value.toInt()

        } else if (isAlphaInLoop
            && 0 <= itemEffectData.indexFrameDrawCurrent
            && itemEffectData.indexFrameDrawCurrent <= totalFrameAlphaLoop
        ) {
            val value = BaseCalculatorAnimation.getValue(
                itemEffectData.indexFrameDrawCurrent,
                0,
                totalFrameAlphaLoop,
                0f,
                255f
            )

            value.toInt()

        } else if (isAlphaOutLoop
            && listFrames.size - totalFrameAlphaLoop <= itemEffectData.indexFrameDrawCurrent
            && itemEffectData.indexFrameDrawCurrent <= listFrames.size
        ) {
            val value = BaseCalculatorAnimation.getValue(
                itemEffectData.indexFrameDrawCurrent,
                listFrames.size - totalFrameAlphaLoop,
                totalFrameAlphaLoop,
                255f,
                0f
            )

            value.toInt()

        } else {
            // Outside every fade window the frame is drawn fully opaque.
            255
        }
    }

    override fun init() {
        // The tag set here labels the log line written in onDraw.
        tag = "ItemVideoEffect"
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
    }
}
