package g3.videoeditor.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import g3.version2.CustomTimelineVideo
import g3.version2.editor.customview.ChromaKeyView
import g3.version2.editor.customview.mask.MaskView
import g3.version2.music.ManagerMusic
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import java.io.File
import kotlin.text.Charsets

class MainEditorActivity : AppCompatActivity() {

    private var customTimelineVideo: CustomTimelineVideo? = null

    private var saveVideoRatioBefore = 480
    private var videoWidth = 1280
    private var videoHeight = 720
    // Resolution video: videoResolution = [360, 480, 720, 1080].
    private var videoResolution = 480

    private var managerMusic: ManagerMusic? = null

    private fun updateRatio() {
        // Both flags are cleared before the text and sticker updates start, so each one is tracked
        // as done again from scratch.
        isChangeRatioTextDone = false
        isChangeRatioStickerDone = false
        changeRatioText()
        changeRatioSticker()
    }

    var isChangeRatioTextDone = false
    var isChangeRatioStickerDone = false

    private fun sendEvent(videoDataParam: VideoData) {
        val durationVideo = videoDataParam.durationVideo

        val numPhoto = videoDataParam.editor.listItemPhotoData.size
        val numSticker = videoDataParam.sticker.listItemStickerData.size
        val numText = videoDataParam.text.listItemStickerData.size
        val numVideoEffect = videoDataParam.videoEffect.listItemEffectData.size
        val numFrame = videoDataParam.frame.listItemStickerData.size
        val numMusic = videoDataParam.music.listItemMusicData.size

        var numTransition = 0
        for (itemPhotoData in videoDataParam.editor.listItemPhotoData) {
            // Counts every photo whose transition is not NONE. A photo with no transition data
            // also counts, because null is not equal to NONE.
            if (itemPhotoData.itemDataTransition?.typeTransition != TypeTransition.NONE(TypeTransitionNONE.NONE)) {
                numTransition += 1
            }
        }
        val eventData = Bundle()
        eventData.putInt("TOTAL_PHOTO_USE_IN_PROJECT", numPhoto)
        eventData.putInt("DURATION_USE_IN_PROJECT", durationVideo)
        eventData.putInt("TOTAL_STICKER_USE_IN_PROJECT", numSticker)
        eventData.putInt("TOTAL_TEXT_USE_IN_PROJECT", numText)
        eventData.putInt("TOTAL_EFFECT_USE_IN_PROJECT", numVideoEffect)
        eventData.putInt("TOTAL_FRAME_USE_IN_PROJECT", numFrame)
        eventData.putInt("TOTAL_MUSIC_USE_IN_PROJECT", numMusic)
        eventData.putInt("TOTAL_TRANSITION_USE_IN_PROJECT", numTransition)
    }

    val tag: String = MainEditorActivity::class.java.simpleName

    var pathFolderSaveTemplate: String = ""

    val waitSticker = Any()

    private fun exportTemplate(videoData: VideoData, onExportDone: () -> Unit) {
        pathFolderSaveTemplate = "${ConfigCameraG.pathSaveTemplate}/${videoData.keyProjectCurrent}"
        val folderTemplate = File(pathFolderSaveTemplate)
        if (folderTemplate.exists())
            folderTemplate.delete()

        folderTemplate.mkdirs()

        // define.json
        val json = ManagerData.buildGson().toJson(videoData)
        val pathFileDefineTemplate = "$pathFolderSaveTemplate/define.json"
        val fileDefineTemplate = File(pathFileDefineTemplate)
        if (!fileDefineTemplate.exists())
            fileDefineTemplate.createNewFile()
        // define.json holds the whole project serialised as UTF-8 JSON. The per-element assets
        // below go into the same folder.
        fileDefineTemplate.writeBytes(json.toByteArray(Charsets.UTF_8))

        // save template editor
        findViewById<CustomViewMain>(R.id.customViewMain)?.managerPhotos?.controllerPhotos?.saveForTemplate(pathFolderSaveTemplate)
        // save text template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.saveTextForTemplate(pathFolderSaveTemplate)
        // save sticker template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerSticker?.saveStickerForTemplate(pathFolderSaveTemplate)
        // save effect template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.saveVideoEffectForTemplate(pathFolderSaveTemplate)
        // save frame template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerFrames?.saveFrameForTemplate(pathFolderSaveTemplate)
        // save audio template
        managerMusic?.mergedMusic({ pathFileAudioIsMerged ->
            val fileAudioAfterMixer = File(pathFileAudioIsMerged)
            // If the merged audio file is missing, the template has no audio.mp3 but the export
            // still completes. An existing audio.mp3 is overwritten.
            if (fileAudioAfterMixer.exists()) {
                fileAudioAfterMixer.copyTo(File("$pathFolderSaveTemplate/audio.mp3"), true)
            }
            Log.d(tag, "Export music template DONE")
            onExportDone()
        }, {
            // On failure the mixer-running flag is cleared before finishing.
            ManagerMusic.setMixerRunning(false)
            Log.d(tag, "Export music template FAIL")
            // onExportDone runs on both the success and failure paths, so the caller is always
            // notified once the music step ends.
            onExportDone()
        })
    }

    private fun hideLoadingDelay(timeStart: Long, onHide: (() -> Unit)? = null) {
        val timeSave = System.currentTimeMillis() - timeStart
        Log.d(tag, "timeSave = $timeSave")
        // Keeps the loading indicator up for at least 1000 ms in total. For example, a save that
        // took 300 ms hides it after another 700 ms, and one that took 1500 ms hides it at once.
        if (timeSave < 1000) {
            Handler(Looper.getMainLooper()).postDelayed({
                // The activity may be destroyed during the delay, so the hide and the callback are
                // skipped in that case.
                if (isDestroyed) return@postDelayed
                hideLoading()
                onHide?.invoke()
            }, 1000 - timeSave)
        } else {
            this.hideLoading()
            onHide?.invoke()
        }
    }

    private fun updateVideoResolution(resolution: Int) {
        // Stores the previous resolution before overwriting it.
        saveVideoRatioBefore = videoResolution
        videoResolution = resolution
        // Any value other than 360, 480, 720 or 1080 still updates videoResolution but leaves the
        // width and height unchanged.
        when (resolution) {
            360 -> {
                videoWidth = 640
                videoHeight = 360
            }
            480 -> {
                videoWidth = 854
                videoHeight = 480
            }
            720 -> {
                videoWidth = 1080
                videoHeight = 720
            }
            1080 -> {
                videoWidth = 1920
                videoHeight = 1080
            }
        }
    }

    var bmBitmapTest: Bitmap? = null

    fun showViewChromaKey() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).initView(controllerPhotos, object : ChromaKeyView.OnChooseColor {
                override fun onChooseColor() {
                    reDrawWithChromaKey(controllerPhotos)
                }
            })
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).visibility = View.VISIBLE
        }
    }

    fun hideViewChromaKey() {
        // Before hiding, the current colour matrix is written into the item's chroma_key_matrix
        // array so it persists.
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).mMatrixColor.getValues(controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_matrix)
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).visibility = View.INVISIBLE
        }
    }

    fun reDrawWithChromaKey(controllerPhotos: ControllerPhotos) {
        controllerPhotos.itemPhotoCurrent?.makeBitmapDraw()
        refreshDraw()
    }

    fun showMaskView() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.makeBitmapDraw(ignoreChromaKey = false, ignoreFilter = true)
            // A mutable copy of the draw bitmap, built with chroma key but without filter, is kept
            // for the merge in applyMask. It is null if there is no bitmap or no config.
            bmBitmapTest = controllerPhotos.itemPhotoCurrent?.bitmapDraw?.config?.let {
                controllerPhotos.itemPhotoCurrent?.bitmapDraw?.copy(it, true)
            }

            // The view is made visible before its size is requested, so it can be measured.
            findViewById<MaskView>(R.id.editorMaskView).visibility = View.VISIBLE
            AppUtil.getWidthHeightView(findViewById<MaskView>(R.id.editorMaskView)) { widthView, heightView ->
                findViewById<MaskView>(R.id.editorMaskView).setBitmap(controllerPhotos, widthView, heightView, object : MaskView.OnApplyMask {
                    override fun onApplyMask() {
                        applyMask(controllerPhotos)
                    }
                })
            }
        }
    }

    fun hideMaskView() {
        findViewById<MaskView>(R.id.editorMaskView).visibility = View.GONE
    }

    fun reDrawMaskViewWhenChangeParameter(controllerPhotos: ControllerPhotos) {
        findViewById<MaskView>(R.id.editorMaskView).reDrawView(controllerPhotos)
    }

    fun reDrawMaskViewWhenChangeType(controllerPhotos: ControllerPhotos) {
        findViewById<MaskView>(R.id.editorMaskView).reDrawViewWhenChangeType(controllerPhotos)
    }

    fun applyMask(controllerPhotos: ControllerPhotos) {
        // The mask matrix and sizes are written into the photo data before saveMask and the merge,
        // so both see the final values.
        findViewById<MaskView>(R.id.editorMaskView).mStickerBitmap.getmMatrix().getValues(controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_matrix)
        // save
        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_width_mask = findViewById<MaskView>(R.id.editorMaskView).mWidthMask
        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_height_mask = findViewById<MaskView>(R.id.editorMaskView).mHeightMask

        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_width_view = findViewById<MaskView>(R.id.editorMaskView).mWidthView
        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_height_view = findViewById<MaskView>(R.id.editorMaskView).mHeightView

        controllerPhotos.itemPhotoCurrent?.saveMask()
        // merge
        controllerPhotos.itemPhotoCurrent?.mergeMaskWithBitmapDraw(bmBitmapTest)
        refreshDraw()
    }

    fun onBackMaskView(controllerPhotos: ControllerPhotos) {
        // Leaving the mask view also applies the mask, then the item's transition and transform
        // are updated.
        applyMask(controllerPhotos)
        controllerPhotos.itemPhotoCurrent?.reUpdateTransitionAndTransform()
    }

}
