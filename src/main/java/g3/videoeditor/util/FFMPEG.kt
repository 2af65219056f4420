/*
 * Wraps the mobile-ffmpeg library in one object: each method builds an FFmpeg command line from
 * its paths and numbers, logs it, runs it, and maps the return code to the caller's success or
 * failure lambda. All methods but reverseVideo use FFmpeg.executeAsync, so they return before the
 * work ends and report through the callback. Several methods chain together through file names:
 * extractBitmapFromVideo writes numbered JPEG frames that makeVideoFromFolder reads back with the
 * same %d pattern, and makeFileMp3Blank, cropMp3, joinFileMp3 and mixerFileMp3 all produce MP3
 * files. Each path is put in single quotes so that spaces stay inside one argument, which means no
 * path may itself hold a single quote.
 */
package g3.videoeditor.util

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds no mutable state; only the log tag is shared. So any method may be called from any place,
 * and several commands can run at once, except joinFileVideo calls, which share a list file.
 */
object FFMPEG {
    /**
     * Log tag used by most methods here; reverseVideo, splitVideo and convertVideoToGif log under
     * other tags.
     */
    val tag = "FFMPEG"

    /**
     * @param pathVideoInput Đường dẫn video input
     * @param pathMusic Đường dẫn music(file mp3)
     * @param onDone Function callback
     */
    fun addMusicForVideo(
        pathVideoInput: String,
        pathMusic: String,
        pathVideoOut: String,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        Log.i(tag, "addMusicForVideo pathVideoInput = $pathVideoInput")
        Log.i(tag, "addMusicForVideo pathMusic = $pathMusic")
        Log.i(tag, "addMusicForVideo pathVideoOut = $pathVideoOut")
        // Takes the video stream from the first input and the audio stream from the second,
        // dropping any audio the video had. The video is copied without re-encoding, and the audio
        // is encoded for the output container. With no -shortest, the output runs as long as the
        // longer of the two streams.
        val cmdAddMusic =
            "-i \'${pathVideoInput}\' -i \'${pathMusic}\' -map 0:v -map 1:a -c:v copy -y \'$pathVideoOut\'"
        Log.i(tag, "addMusicForVideo cmdAddMusic = $cmdAddMusic")
        // Returns at once; the lambda receives the execution id, which is ignored, and the return
        // code. A cancel only logs and calls neither callback.
        FFmpeg.executeAsync(cmdAddMusic) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_CANCEL -> Log.i(tag, "addMusicForVideo Add music cancel")
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "addMusicForVideo Add music to video done")
                    onDone()
                }
                else -> {
                    Log.e(
                        tag, java.lang.String.format(
                            "addMusicForVideo Add music fail returnCode=%d.", returnCode
                        )
                    )
                    onFail()
                }
            }
        }
    }

    fun reverseVideo(
        pathInput: String,
        pathOutput: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        // The command has no -y, so an existing output file is removed first to keep FFmpeg from
        // stopping at its overwrite question.
        val tm_output_file = File(pathOutput)
        if (tm_output_file.exists()) {
            tm_output_file.delete()
        }
        Log.d("LOC_VP_REVERSE", "pathInput=$pathInput")
        Log.d("LOC_VP_REVERSE", "pathOutput=$pathOutput")
        // FFmpeg.execute is synchronous, so this call blocks the calling thread until the whole
        // reverse finishes. The reverse filter holds every frame in memory before writing any, so
        // long clips need a lot of RAM.
        val rc = FFmpeg.execute("-i \'$pathInput\' -vf reverse -q:v 2 \'$pathOutput\'")
        if (rc == RETURN_CODE_SUCCESS) {
            onSuccess()
            Log.i("TAG", "Command execution completed successfully.")
        } else if (rc == RETURN_CODE_CANCEL) {
            onFail()
            Log.i("TAG", "Command execution cancelled by user.")
        } else {
            Log.i(
                "TAG",
                java.lang.String.format("Command execution failed with rc=%d and the output below.", rc)
            )
            // Dumps the last command's console output to logcat at INFO level, to help find the
            // cause of a failure.
            Config.printLastCommandOutput(Log.INFO)
            onFail()
        }
    }

    fun reverseGif(
        pathInput: String,
        pathOutput: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        // Deleted first for the same reason as in reverseVideo: the command below has no -y.
        val tm_output_file = File(pathOutput)
        if (tm_output_file.exists()) {
            tm_output_file.delete()
        }
        // Plays the input forward and then reversed. For example, a 2 second clip gives a 4 second
        // loop. Video only (a=0). The joined frames are split so that one copy builds a 256-colour
        // palette and the other is mapped onto it, which gives GIF output better colours.
        val cmd =
            "-i \'$pathInput\' -filter_complex \"[0]reverse[r];[0][r]concat=n=2:v=1:a=0,split[s0][s1];[s0]palettegen[p];[s1][p]paletteuse\" \'$pathOutput\'"
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_CANCEL -> Log.i(tag, "reverseGif Cancel ")
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "reverseGif Done ")
                    onSuccess()
                }
                else -> {
                    Log.e(
                        tag, java.lang.String.format(
                            "addMusicForVideo Make file tm mp3 error returnCode=%d.", returnCode
                        )
                    )
                    onFail()
                }
            }
        }
    }

    fun cropMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        timeStartParam: Int,
        timeEndParam: Int,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        val tm_output_file_mp3 = File(pathFileOutputMp3)
        // Removed unconditionally; delete on a missing file just returns false. The command has no
        // -y, so an old file would block the write.
        tm_output_file_mp3.delete()
        // For example, timeStartParam 10 and timeEndParam 25 give a length of 15 seconds below.
        // Both values go through AppUtil.formatSeconds before entering the command.
        var timeStart = AppUtil.formatSeconds(timeStartParam.toLong())
        // -t takes a length counted from timeStart, so the end point is turned into one. With -ss
        // before -i, the seek happens on the input, and -c:a copy cuts without re-encoding.
        val timeDuration = AppUtil.formatSeconds((timeEndParam - timeStartParam).toLong())
        val cmd =
            "-ss $timeStart -t $timeDuration -i \'$pathFileInputMp3\' -c:a copy \'$pathFileOutputMp3\'"
        Log.d(tag, "cropMp3 cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_CANCEL -> Log.i(tag, "cropMp3 Cancel ")
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "cropMp3 Done ")
                    onSuccess()
                }
                else -> {
                    Log.e(
                        tag, java.lang.String.format(
                            "addMusicForVideo Make file tm mp3 error returnCode=%d.", returnCode
                        )
                    )
                    onFail()
                }
            }
        }
    }

    fun extractBitmapFromVideo(
        pathVideoInput: String,
        pathFolderOutput: String,
        onSuccess: () -> Unit
    ) {
        // Writes every decoded frame as 1.jpg, 2.jpg and so on into the folder, which must already
        // exist. -vsync 0 passes frames through without duplicating or dropping any to match a
        // frame rate, so the file count equals the frame count. -q:v 2 gives high JPEG quality.
        val cmd = "-i \'${pathVideoInput}\' -q:v 2 -vsync 0  \'$pathFolderOutput/%d.jpg\'"
        Log.d(tag, "extractBitmapFromVideo cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_CANCEL -> Log.i(tag, "extractBitmapFromVideo CANCEL")
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "extractBitmapFromVideo DONE")
                    onSuccess()
                }
                else -> {
                    Log.e(
                        tag, java.lang.String.format(
                            "extractBitmapFromVideo FAIL returnCode = %d.", returnCode
                        )
                    )
                }
            }
        }
    }

    fun cropVideo(
        pathVideoInput: String,
        pathFolderOutput: String,
        rect: Rect,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        // Rect gives the crop as width:height:x:y. For example, Rect(100, 50, 740, 410) becomes
        // crop=640:360:100:50. The video is re-encoded because of the filter, while the audio is
        // copied. pathFolderOutput is used as the output file path.
        val cmd =
            "-i '$pathVideoInput'" +
                " -vf \"crop=" + rect.width() + ":" + rect.height() + ":" + rect.left + ":" + rect.top + "\"" +
                " -q:v 2 -c:a copy '$pathFolderOutput'"
        Log.d(tag, "cropVideo cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(
                        tag, java.lang.String.format(
                            "cropVideo returnCode=%d.", returnCode
                        )
                    )
                    onFail()
                }
            }
        }
    }

    fun makeFileMp3Blank(
        durationOfMp3: Int,
        pathFileOutput: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        val file = File(pathFileOutput)
        // Removed up front; -y would also overwrite.
        file.delete()
        // anullsrc generates endless silent stereo audio at 44100 Hz, and -t cuts it to
        // durationOfMp3 seconds. For example, 5 gives a 5 second silent file, encoded in the
        // format the output extension implies.
        val cmd =
            "-f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -t $durationOfMp3 -y \'$pathFileOutput\'"
        Log.d(tag, "makeFileMp3Blank cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(
                        tag, java.lang.String.format(
                            "makeFileMp3Blank returnCode=%d.", returnCode
                        )
                    )
                    onFail()
                }
            }
        }
    }

    fun joinFileMp3(
        listPathFile: ArrayList<String>,
        pathFileOutput: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        val file = File(pathFileOutput)
        file.delete()
        // Joins the paths with '|' for the concat protocol. For example, [a.mp3, b.mp3] becomes
        // "a.mp3|b.mp3". An empty list leaves the string empty, so the input becomes just
        // "concat:".
        var strFileInput = ""
        for (pathFile in listPathFile) {
            strFileInput = if (strFileInput.isEmpty()) {
                pathFile
            } else {
                "$strFileInput|$pathFile"
            }
        }
        // The concat protocol reads the files back to back as one byte stream, and -acodec copy
        // writes it without re-encoding. The joined files are expected to share one MP3 encoding.
        val cmd = "-i \"concat:$strFileInput\" -acodec copy \'$pathFileOutput\'"
        Log.d(tag, "joinFileMp3 cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(tag, java.lang.String.format("joinFileMp3 returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    fun mixerFileMp3(
        listPathFile: ArrayList<String>,
        pathFileOutput: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        val file = File(pathFileOutput)
        // Deleted because the command has no -y.
        file.delete()
        var strFileInput = ""
        // Gives each file its own -i. For example, two files become "-i 'a.mp3' -i 'b.mp3'".
        for (pathFile in listPathFile) {
            strFileInput = if (strFileInput.isEmpty()) {
                "-i \'$pathFile\'"
            } else {
                "$strFileInput -i \'$pathFile\'"
            }
        }
        // amix mixes all inputs at once. inputs must equal the number of -i options, so it is
        // taken from the list size. duration=first makes the output as long as the first file.
        // dropout_transition=0 means that when a shorter input ends, the others return to full
        // volume at once rather than fading in.
        val cmd =
            "$strFileInput -filter_complex amix=inputs=${listPathFile.size}:duration=first:dropout_transition=0 \'$pathFileOutput\'"
        Log.d(tag, "mergeFileMp3 cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(tag, java.lang.String.format("mergeFileMp3 returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * Tạo video từ pathFolderInput
     * @param pathFolderInput Folder input
     * @param pathVideoOut Đường dẫn video output
     * @param onSuccess luồng khi hoàn thành
     * @param onFail luồng lỗi
     */
    fun makeVideoFromFolder(
        pathFolderInput: String,
        pathVideoOut: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ): Long {
        // Reads 1.jpg, 2.jpg, and so on from the folder at 30 frames per second, the naming that
        // extractBitmapFromVideo writes, and overwrites the output with -y.
        val cmd = "-framerate 30 -f image2 -i \'" + pathFolderInput + "/%d.jpg\' -q:v 2 -y \'" + pathVideoOut + "\'"
        Log.d(tag, "makeVideoFromFolder cmd = $cmd")
        // Returns the execution id from executeAsync, which a caller can pass to FFmpeg.cancel to
        // stop the job.
        return FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(tag, java.lang.String.format("makeVideoFromFolder returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * Tạo GIF từ pathFolderInput
     * @param pathFolderInput Folder input
     * @param pathVideoOut Đường dẫn GIF output
     * @param onSuccess luồng khi hoàn thành
     * @param onFail luồng lỗi
     */
    fun makeGifFromFolder(
        pathFolderInput: String,
        pathVideoOut: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ): Long {
        // Same as makeVideoFromFolder, but reads %d.png frames and encodes them as a GIF.
        // palettegen keeps one palette slot for transparency, so transparent PNG pixels stay
        // transparent in the result.
        val cmd = "-framerate 30 -f image2 -i \'" + pathFolderInput + "/%d.png\' -filter_complex \"split [a][b]; [a] palettegen=reserve_transparent=on:transparency_color=ffffff [p]; [b][p] paletteuse\" -q:v 2 -y \'" + pathVideoOut + "\'"
        Log.d(tag, "makeVideoFromFolder cmd = $cmd")
        return FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(tag, java.lang.String.format("makeVideoFromFolder returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    @Throws(IOException::class)
    fun joinFileVideo(
        activity: Activity,
        listPathFile: ArrayList<String>,
        pathFileOutput: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ): Long {
        val file = File(pathFileOutput)
        file.delete()
        Log.d(tag, "pathFileOutput cmd = $pathFileOutput")
        // Every call writes the same inputs.txt in the app's files folder, so two joinFileVideo
        // calls must not overlap, or one may read the other's list.
        val textFileInputPath = "${activity.filesDir.path}/inputs.txt"
        val textFileInput = File(textFileInputPath)
        if (textFileInput.exists()) {
            textFileInput.delete()
        }
        textFileInput.createNewFile()
        val outputTextFileInput = FileOutputStream(textFileInput)
        var strFileInput = ""
        // Skips empty paths and writes one "file 'path'" line per clip, the list format the concat
        // demuxer reads.
        for (pathFile in listPathFile) {
            if (pathFile.isEmpty()) continue
            strFileInput = if (strFileInput.isEmpty()) {
                "file \'$pathFile\'"
            } else {
                "$strFileInput\nfile \'$pathFile\'"
            }
        }
        // createNewFile and the write may throw IOException, which the @Throws on this method
        // declares to Java callers. The list must be fully written and closed before FFmpeg opens
        // it.
        outputTextFileInput.write(strFileInput.encodeToByteArray())
        outputTextFileInput.flush()
        outputTextFileInput.close()

        // -safe 0 lets the concat demuxer accept absolute paths in the list. The joined frames
        // then go through the same palette filter as makeGifFromFolder, so the output is meant to
        // be a GIF.
        val cmd =
            "-f concat -safe 0 -i \'$textFileInputPath\' -filter_complex \"split [a][b]; [a] palettegen=reserve_transparent=on:transparency_color=ffffff [p]; [b][p] paletteuse\" -q:v 2 \'$pathFileOutput\'"
        Log.d(tag, "joinFileVideo cmd = $cmd")
        return FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(tag, java.lang.String.format("joinFileVideo returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * Cắt video thành nhiều đoạn
     * @param pathFileInput File input
     * @param pathFolderOutput Folder lưu các đoạn video
     * @param durationOneVideo Độ dài tối đa mỗi đoạn video
     * @param onSuccess Luồng khi hoàn thành
     * @param onFail Luồng lỗi
     */
    fun splitVideo(
        pathFileInput: String,
        pathFolderOutput: String,
        durationOneVideo: Long,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        // Creates the output folder, with any missing parents, since the segment muxer does not.
        val outputFolder = File(pathFolderOutput)
        if (!outputFolder.isDirectory) {
            outputFolder.mkdirs()
        }
        // chia thanh nhieu video, moi doan dai toi da durationOneVideo giay, format mp4
        val cmd =
            "-i \'$pathFileInput\' -c copy -f segment -segment_time $durationOneVideo -reset_timestamps 1 \'$pathFolderOutput/%d.mp4\'"
        // The command above copies streams and lets the segment muxer start a new file about every
        // durationOneVideo seconds, naming them 0.mp4, 1.mp4, and so on. With -c copy, cuts can
        // only fall on keyframes, so a piece may run past that length. For example, a 95 second
        // video with 30 gives about four files. -reset_timestamps 1 makes each piece start at time
        // zero.
        Log.d(g3.version2.music.utils.FFMPEG.tag, "splitVideo cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(
                        g3.version2.music.utils.FFMPEG.tag,
                        java.lang.String.format("splitVideo returnCode=%d.", returnCode)
                    )
                    onFail()
                }
            }
        }
    }

    /**
     * Convert video thành GIF
     * @param pathFileInput File input
     * @param pathFileOutput File output
     * @param resolution pixel
     * @param onSuccess Success callback
     * @param onFail failed callback
     */
    @Throws(IOException::class)
    fun convertVideoToGif(
        pathFileInput: String,
        pathFileOutput: String,
        resolution: Int,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        val file = File(pathFileOutput)
        if (file.exists()) {
            file.delete()
        }
        // Creates an empty placeholder; -y in the command overwrites it.
        file.createNewFile()
        // Keeps the GIF at the same frame rate as the source video.
        val fps = VideoUtil.getFPSOfVideo(pathFileInput)
        // scale with -1 keeps the aspect ratio. For example, resolution 480 on a 1920x1080 video
        // gives 480x270. The palette pair gives better GIF colours, and -loop 0 makes the GIF
        // repeat forever.
        val cmd =
            "-i '${pathFileInput}' -vf \"fps=${fps},scale=${resolution}:-1," +
                    "split[s0][s1];[s0]palettegen[p];[s1][p]paletteuse\" -loop 0 -y \'$pathFileOutput\'"
        Log.d(g3.version2.music.utils.FFMPEG.tag, "convertVideoToGif cmd = $cmd")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> onSuccess()
                // cancelled: no callback
                RETURN_CODE_CANCEL -> {}
                else -> {
                    Log.e(
                        g3.version2.music.utils.FFMPEG.tag,
                        java.lang.String.format("convertVideoToGif returnCode=%d.", returnCode)
                    )
                    onFail()
                }
            }
        }
    }
}
