/*
 * Rebuilds the photo timeline from the saved project, then loads music, text, stickers, effects
 * and frames one after another, each manager's completion callback starting the next. A missing or
 * empty photo list only hides loading. After frames finish, the preview resolution is applied if
 * it differs. Then the timeline is redrawn and playback restarts from frame zero.
 */
package g3.version2.photos

import g3.version2.effects.ManagerEffects
import g3.videoeditor.customView.CustomViewMain

fun ControllerPhotos.onInitDataFromProject() {
    var itemPhotoDataList  =  mainEditorActivity.videoData?.editor?.listItemPhotoData
     if(itemPhotoDataList==null|| itemPhotoDataList.size==0){
        mainEditorActivity.hideLoading()
         return

     }
    var listEffect = this.mainEditorActivity.videoData?.videoEffect?.listItemEffectData
    var hasEffect = (listEffect?.size ?: 0)>0
    // Photo setup gets a smaller share of the progress percentage (40 instead of 50) when effects
    // must also load.
    var effectPercent=  if (!hasEffect) 50 else 40
    this.iniData(itemPhotoDataList,effectPercent)
    this.iniTransitionWhenRatioVideoChange()
    val finishedDone = {
        mainEditorActivity.customTimelineVideo?.managerPhotos?.autoChangeWidth()
        mainEditorActivity.refreshDraw()
        CustomViewMain.indexFrame = 0
        mainEditorActivity.rePlayPreview()
        mainEditorActivity.hideLoading()
    }
    // Keeps the effects manager from hiding loading until finishedDone has run; both branches of
    // loadDone set it back.
    ManagerEffects.isAllowHideLoading = false
    // Applies the preview resolution first when it differs from the video resolution
    val loadDone = {
        val videoPreview = mainEditorActivity.videoPreview
        if (videoPreview != mainEditorActivity.videoResolution) {
            mainEditorActivity.runOnUiThread {
                mainEditorActivity.pausePreview()
                mainEditorActivity.setResolution(videoPreview, {
                    finishedDone.invoke()
                    ManagerEffects.isAllowHideLoading = true
                }, false)
            }
        } else {
            finishedDone.invoke()
            ManagerEffects.isAllowHideLoading = true
        }
    }
    val nextFrame = {
        mainEditorActivity.managerFrames?.loadProject {
            loadDone.invoke()
        }
    }
    val nextEffect = {
        val startPercentLocal = 90f
        mainEditorActivity.managerEffects?.loadProject(10f, {
            nextFrame.invoke()
        }, { percent: Float ->
            mainEditorActivity.updateMessagePopupLoading("${startPercentLocal + percent.toInt()} %")
        })
    }
    val nextSticker = {
        mainEditorActivity.managerSticker?.loadProject {
            nextEffect.invoke()
        }
    }
    val nextText = {
        mainEditorActivity.managerText?.loadProject {
            nextSticker.invoke()
        }
    }
    //---------------------------- load music, then text, sticker, effect and frame ----------------------------------------
    mainEditorActivity.managerMusic?.loadProject {
        nextText.invoke()
    }
}
