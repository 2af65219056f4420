package g3.videov2.module.toolsvideo.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.dialog.DialogChoseQualityVideoToGif
import g3.videov2.module.toolsvideo.dialog.DialogChoseQualityVideoToGifListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

/**
 * Turns the whole video given in "INTENT_VIDEO_PATH" into a GIF. Save opens the quality dialog;
 * its choice picks the frame rate and colour method of the FFmpeg run that writes mPathOut.
 */
open class ConvertVideoToGifActivity : BasePlayVideoActivity() {

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    private var mDialogChoseQuality: DialogChoseQualityVideoToGif? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPathOut = "/storage/emulated/0/DCIM/Render/VideoToGif_${System.currentTimeMillis()}.gif"
        initDialogRender()
        mDialogRender?.setTypeRender(DialogRender.TYPE_GIF)
        mDialogChoseQuality = DialogChoseQualityVideoToGif(this)
        mDialogChoseQuality?.setListener(object : DialogChoseQualityVideoToGifListener {
            override fun conVertVideoToGif(type: Int) {
                mDialogChoseQuality?.dismiss()
                convertVideoToGif(type)
            }
        })
    }

    override fun getLayoutChild(): View {
        return LayoutInflater.from(this).inflate(R.layout.convert_video_to_gif_children_layout, null, false)
    }

    override fun saveClick() {
        mDialogChoseQuality?.show()
    }

    private fun convertVideoToGif(type: Int) {
        mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
        showDialogRender()
        val totalDuration = mDurationVideo * 1000f
        Config.resetStatistics()
        Config.enableStatisticsCallback { statistics ->
            val progress = (statistics.time * 100f / totalDuration).toInt()
            mDialogRender?.setProgress(if (progress > 100) 100 else progress)
        }
        mFFMPEGExecutionId = FFmpeg.executeAsync(gifArguments(mPathIn, mPathOut, type)) { _, returnCode ->
            // Only a finished run that wrote a file counts; cancel and failure clean up the same way.
            if (returnCode == Config.RETURN_CODE_SUCCESS && ToolsVideoUtils.checkFileExistsAndCompareVideoLengthWith0(mPathOut)) {
                mFFMPEGExecutionId = 0
                runOnUiThread {
                    mDialogRender?.setProgress(100)
                    Handler(Looper.getMainLooper()).postDelayed({
                        ToolsVideoUtils.scanFileMedia(this, mPathOut) {
                            runOnUiThread {
                                dismissRender()
                                mOnSuccessFFMPEGListener?.onSuccessFFMPEG(mPathOut)
                            }
                        }
                    }, 2000)
                }
            } else {
                mFFMPEGExecutionId = 0
                errorFFMPEG()
            }
        }
    }

    companion object {
        /**
         * FAST: 10 frames a second at most 320 px wide, one pass with the default palette.
         * SLOW: 15 frames a second at most 480 px wide, with a palette made from the video itself.
         */
        fun gifArguments(pathIn: String, pathOut: String, type: Int): Array<String> {
            val filter = if (type == DialogChoseQualityVideoToGif.TYPE_SLOW)
                "fps=15,scale='min(480,iw)':-2:flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse"
            else
                "fps=10,scale='min(320,iw)':-2"
            return arrayOf("-y", "-i", pathIn, "-filter_complex", filter, "-loop", "0", pathOut)
        }
    }
}
