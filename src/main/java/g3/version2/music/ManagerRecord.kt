/*
 * Records microphone audio to a temporary file while a recording strip grows across the editor's
 * timeline. startRecording sets up and starts a MediaRecorder and shows the recorder layout at the
 * current timeline width. It then starts a timer that, every timeTick milliseconds, samples the
 * recorder's max amplitude and moves the scroll position, the progress view and, past the
 * timeline's end, the trailing spacer. stopRecording hides and collapses those views, cancels the
 * timer, stops and releases the recorder, and passes the file path, or null, to its callback. The
 * recorder, file, amplitude list and elapsed time are shared by the timer task and both entry
 * points.
 */
package g3.version2.music

import android.media.MediaRecorder
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import g3.version2.CustomTimelineVideo
import g3.version2.LockableHorizontalScrollView
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class ManagerRecord(val mainEditorActivity : MainEditorActivity){
    val tag = "ManagerRecord"
    /**
     * Gets one entry per timer tick and is cleared at each start.
     */
    private var mListAmplitude = ArrayList<Int>()
    private var mRecordFile: File? = null
    private var mMediaRecorder: MediaRecorder? = null
    private var mTimerRecord: Timer? = null
    private var mTimerTaskRecord: TimerTask? = null
    private var layoutRecorder: LinearLayout? = null
    private var itemProgress: LinearLayout? = null  //view di chuyển phù hơp với waveform audio đang thu
    /**
     * Holds the value of CustomViewMain.indexFrame at the moment recording starts.
     */
    var indexFrameWhenStartRecorder = 0
    private var viewSpaceEnd: View? = null //khoảng cách sau khi thu âm
    private var horizontalScrollView: LockableHorizontalScrollView? = null
    /**
     * Elapsed milliseconds, raised by timeTick on each tick, so 20 ticks give 1000.
     */
    private var mTotalDuration = 0 //đếm thời gian thu âm
    /**
     * Interval in milliseconds, used as both the first delay and the period of the sampling timer.
     */
    val timeTick: Long = 50
    /**
     * The views are looked up once. If one is missing, the !! accesses in startRecording throw
     * inside its try block, and the recorder is then released.
     */
    init {

        val layoutMusicInManagerRecord = mainEditorActivity.findViewById<LinearLayout>(R.id.layoutRecorder)
        layoutRecorder = layoutMusicInManagerRecord
        itemProgress = layoutRecorder?.findViewById(R.id.itemProgress)
        viewSpaceEnd = mainEditorActivity.findViewById(R.id.viewSpaceEnd)
        horizontalScrollView = mainEditorActivity.findViewById(R.id.horizontalScrollView)
    }

    fun startRecording(){
        try {
            Log.d(tag,"startRecording")
            mListAmplitude.clear()
            mTotalDuration = 0
            // Khởi tạo và cấu hình đối tượng MediaRecorder
            val fileNameTemp = "AudioRecording_" + System.currentTimeMillis() +".mp3"
            // The name includes the current time in milliseconds, so each recording gets a
            // separate file in the temp folder.
            val fileTemp: File = File(ConfigCameraG.fullPathFolderTemp, fileNameTemp)
            mRecordFile = fileTemp
            mMediaRecorder = MediaRecorder()

            // The setters must run in this order and before prepare, and prepare must come before
            // start. Otherwise MediaRecorder throws, and the catch below handles it.
            mMediaRecorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(mRecordFile?.absolutePath)
                setAudioSamplingRate(48000)
                setAudioEncodingBitRate( 48000)
                prepare()
                start()
            }
            // The scroll offset and spacer width are read once here, so every tick works from
            // these fixed starting values instead of adding to the previous tick's result.
            val scrollX = horizontalScrollView!!.scrollX
            //khoảng cách sau khi thu âm
            val saveWidthViewSpaceEnd = viewSpaceEnd!!.layoutParams.width
            val saveWidthLayoutContainerListPhotoChange = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
            indexFrameWhenStartRecorder = CustomViewMain.indexFrame
            mainEditorActivity.runOnUiThread {
                //init view thu âm
                layoutRecorder?.visibility = View.VISIBLE
                val layoutParamsTemp = layoutRecorder?.layoutParams
                layoutParamsTemp?.width = saveWidthLayoutContainerListPhotoChange
                layoutRecorder?.requestLayout()
                itemProgress?.let {
                    it.translationX = scrollX.toFloat()
                }
            }

            // Bắt đầu cập nhật tiến trình thu âm
            startDrawing { listAmp, duration ->
                mainEditorActivity.runOnUiThread {
                    // Tính toán scrollX mới
                    val width = (duration/1000f) * CustomTimelineVideo.defineWidthItemPhoto
                    // The timeline advances one photo item width per second. For example, at 1500
                    // ms with an item width of 100 px, width is 150 and scrollXNew is scrollX +
                    // 150.
                    val scrollXNew = scrollX + width.toInt()
                    horizontalScrollView?.scrollTo(scrollXNew, horizontalScrollView?.scrollY ?: 0)
                    viewSpaceEnd?.let {
                        Log.d(tag,"width = $width \t totalWidth = $saveWidthLayoutContainerListPhotoChange \t scrollX = $scrollXNew \t saveScrollX = $scrollX")
                        // Only past the original timeline end do the spacer and recorder layout
                        // widen. For example, with a total of 1000, scrollXNew of 1100 and a saved
                        // spacer of 200, the spacer becomes 300 and the recorder 1100.
                        if(saveWidthLayoutContainerListPhotoChange<scrollXNew) {
                            it.layoutParams?.let { layoutParams ->
                                // Cập nhật chiều rộng
                                layoutParams.width = scrollXNew - saveWidthLayoutContainerListPhotoChange + saveWidthViewSpaceEnd
                            }
                            // Áp dụng LayoutParams đã chỉnh sửa cho View
                            it.requestLayout()
                            layoutRecorder?.let {
                                it.layoutParams?.let { layoutParams ->
                                    // Cập nhật chiều rộng
                                    layoutParams.width = scrollXNew
                                }
                                // Áp dụng LayoutParams đã chỉnh sửa cho View
                                it.requestLayout()
                            }
                            Log.d(tag, "scrollX = ${scrollXNew}")
                        }
                    }

                    // The progress view starts at the translationX set from scrollX, so a width of
                    // width makes it span from the start point to the current position.
                    itemProgress?.let {

                        val layoutParams = it.layoutParams


                        // Cập nhật kích thước của itemProgress
                        layoutParams?.let { params ->
                            params.width = width.toInt() // Chiều rộng mới

                        }
                        // Áp dụng sự thay đổi
                        it.requestLayout()
                    }


                }

            }
        } catch (e: Exception) {
            // Clearing the file reference makes a later stopRecording report null. If the failure
            // happens before startDrawing, no timer is running.
            Log.e(tag,"e = $e")
            // Xử lý ngoại lệ khi mở file hoặc thiết lập MediaRecorder bị lỗi
            mMediaRecorder?.release()
            mMediaRecorder = null
            mRecordFile = null
        }
    }
    fun stopRecording(onStopRecord: (fileTemp: String?) -> Unit) {
        // These resets are posted to the UI thread, so they may run after onStopRecord below.
        mainEditorActivity.runOnUiThread {
            // hidden view thu âm
            itemProgress?.layoutParams?.width = 0
            itemProgress?.requestLayout()


            layoutRecorder?.layoutParams?.width = 0
            layoutRecorder?.visibility = View.GONE

            layoutRecorder?.requestLayout()
            Log.d(tag,"layoutRecorder?.visibility = View.GONE")
        }

        // Cancelled first so that no further ticks are scheduled while the recorder is stopped.
        stopDrawing()


        mMediaRecorder?.let {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when it is stopped right after start. The file is then deleted.
                // Release runs in both cases.
                it.stop()
            } catch (e: RuntimeException) {
                Log.e(tag, "e = $e")
                mRecordFile?.delete()
                mRecordFile = null
            }
            it.release()
        }

        onStopRecord(mRecordFile?.absolutePath)
    }
    private fun startDrawing(onProgress: (listAmplitude: ArrayList<Int>, totalDuration: Int) -> Unit) {
        // Cancels any earlier timer so only one sampling task runs. A cancelled Timer cannot be
        // reused, so a new one is created.
        stopDrawing()
        mTimerRecord = Timer()
        mTimerTaskRecord = object : TimerTask() {
            override fun run() {
                // The task runs on the timer's thread, and posting to the UI thread keeps the
                // list, the duration and the views on a single thread.
                mainEditorActivity.runOnUiThread {
                    try {
                        // Lấy mẫu âm thanh từ micro
                        // Thêm mẫu âm thu được vào danh sách
                        mListAmplitude.add(mMediaRecorder?.maxAmplitude ?: 0)
                        mTotalDuration += timeTick.toInt()
                        onProgress(mListAmplitude, mTotalDuration)
                    } catch (e: Exception) {
                        Log.e(tag, " $e")
                    }


                }

            }
        }

        // Fixed-rate scheduling runs missed ticks to catch up after a delay, so mTotalDuration
        // keeps pace with real time.
        mTimerRecord?.scheduleAtFixedRate(mTimerTaskRecord, timeTick, timeTick) // Cập nhật liên tục với delay 50ms
    }
    private fun stopDrawing() {
        mTimerTaskRecord?.cancel()
        mTimerRecord?.cancel()
    }
}
