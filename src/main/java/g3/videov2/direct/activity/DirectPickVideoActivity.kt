/*
 * Lets the user pick one or more videos and returns their file paths to the calling activity,
 * reusing the base picker's screen and selection handling. onCreate loads a small native ad into
 * the pickVideoLayoutAds container, then installs a listener on mPickVideoListener. That listener
 * turns the chosen VideoItem objects into a string list stored under "KEY_SELECT_TO_VIDEO", sets
 * RESULT_OK and finishes.
 */
package g3.videov2.direct.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.selectvideo.activity.PickVideoActivity
import g3.videov2.module.selectvideo.appinterface.PickVideoListener

class DirectPickVideoActivity:PickVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ad container is looked up only after super.onCreate has run.
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.pickVideoLayoutAds),InstanceConnectLibWithAds.nativeSmall)

        // Return the selected video paths to the caller and close the picker
        mPickVideoListener = object :PickVideoListener{
            // A single pick is wrapped in a one-element list, so callers read the same key and
            // type as for multi-select.
            override fun onClickSelectOneVideo(videoItem: VideoItem) {
                val listPath = ArrayList<String>()
                listPath.add(videoItem.path)

                val intent = Intent()
                setResult(Activity.RESULT_OK,intent)
                intent.putStringArrayListExtra("KEY_SELECT_TO_VIDEO",listPath)
                finish()
            }

            // Paths keep the order of listVideoItem; an empty list still returns RESULT_OK with an
            // empty path list.
            override fun onClickSelectManyVideo(listVideoItem: ArrayList<VideoItem>) {
                val listPath = ArrayList<String>()
                for (item in listVideoItem) {
                    listPath.add(item.path)
                }

                val intent = Intent()
                setResult(Activity.RESULT_OK,intent)
                intent.putStringArrayListExtra("KEY_SELECT_TO_VIDEO",listPath)
                finish()
            }
        }
    }

    /**
     * super is not called here, so on permission success this subclass only runs
     * ConfigCameraG.initFolder with this activity.
     */
    override fun permissionSuccess() {
        ConfigCameraG.initFolder(this)
    }
}
