/*
 * Receives the picked video: one VideoItem, or an ArrayList of several.
 */
package g3.videov2.module.selectvideo.appinterface

import g3.videov2.module.medialoader.bean.VideoItem

interface PickVideoListener {
    fun onClickSelectOneVideo(videoItem: VideoItem)
    fun onClickSelectManyVideo(listVideoItem: ArrayList<VideoItem>)
}
