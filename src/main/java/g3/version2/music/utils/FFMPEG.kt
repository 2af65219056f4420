/*
 * Wraps mobile-ffmpeg command lines for the app's audio and video edits: fades, speed, pitch,
 * muting, volume, trimming, reversing, joining, mixing, cropping, splitting and frame extraction.
 * Each method builds an argument array from its paths and numbers, logs it, and hands it to
 * FFmpeg. Most use executeAsync and return at once; when the command ends, success runs the
 * success callback, cancel runs neither callback, and any other code is logged and runs the
 * failure callback. reverseAudio and reverseVideo call the blocking FFmpeg.execute instead and
 * treat cancel as failure. The object holds no state besides its log tag, so an output is only
 * complete inside its success callback, and a follow-up call that reads it must be started from
 * there.
 */
package g3.version2.music.utils

import android.graphics.Rect
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import g3.videoeditor.util.AppUtil
import java.io.File

object FFMPEG{
    /**
     * Log tag used by most calls here; the fade, speed and reverse methods also log under their
     * own tags.
     */
    val tag = "FFMPEG"

    /**
     * Replaces a video's sound: -map 0:v keeps only the first input's video and -map 1:a takes
     * only the second input's audio. Video is stream-copied, while audio goes through the output
     * container's default encoder. With no -shortest, the result lasts as long as the longer
     * stream. -y lets ffmpeg overwrite an existing output.
     */
    public fun addMusicForVideo(
        pathVideoInput: String,
        pathMusic: String,
        pathVideoOut: String,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        Log.i(tag, "addMusicForVideo pathVideoInput = $pathVideoInput")
        Log.i(tag, "addMusicForVideo pathMusic = $pathMusic")
        Log.i(tag, "addMusicForVideo pathVideoOut = $pathVideoOut")
        val inputCmd = arrayOf("-i", pathVideoInput, "-i", pathMusic, "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-y", pathVideoOut)
        Log.i(tag, "addMusicForVideo cmdAddMusic = ${inputCmd.joinToString(" ")}")

        // Returns immediately and the lambda runs once ffmpeg exits; on cancel only a log line is
        // written, so a caller waiting on onDone or onFail hears nothing.
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "addMusicForVideo Add music to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "addMusicForVideo Add music cancel")
            } else {
                Log.e(tag, java.lang.String.format("addMusicForVideo Add music fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    /**
     * Applies a fade-in and a fade-out in one pass, all values in whole seconds. For example,
     * fadeIn=3, startFadeOut=27, fadeOut=3 gives "afade=t=in:st=0:d=3,afade=t=out:st=27:d=3": the
     * audio rises over 0–3 s and falls to silence over 27–30 s.
     */
    public fun fadeMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        fadeIn: Int,
        fadeOut: Int,
        startFadeOut: Int,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        // -c:v copy only touches a picture stream such as cover art, passing it through unencoded;
        // the audio is re-encoded through the filter.
        val inputCmd = arrayOf("-i", pathFileInputMp3, "-af", "afade=t=in:st=0:d=$fadeIn,afade=t=out:st=$startFadeOut:d=$fadeOut", "-c:v", "copy", pathFileOutputMp3)
        Log.i(tag, "fadeMp3 cmdAddMusic = ${inputCmd.joinToString(" ")}")
        Log.d("LOC_VP_FADE","fadeIn=${fadeIn}")
        Log.d("LOC_VP_FADE","fadeOut=${fadeOut}")
        Log.d("LOC_VP_FADE","startFadeOut=${startFadeOut}")
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "fadeMp3 to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "fadeMp3 music cancel")
            } else {
                Log.e(tag, java.lang.String.format("fadeMp3 fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    /**
     * Fade-in only, starting at 0 s and lasting fadeIn seconds; there is no -y, so the output path
     * should not already exist.
     */
    public fun fadeInMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        fadeIn: Int,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        val inputCmd = arrayOf("-i", pathFileInputMp3, "-af", "afade=t=in:st=0:d=$fadeIn", pathFileOutputMp3)
        Log.i(tag, "fadeMp3 cmdAddMusic = ${inputCmd.joinToString(" ")}")
        Log.d("LOC_VP_FADE","fadeIn=${fadeIn}")
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "fadeInMp3 to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "fadeInMp3 music cancel")
            } else {
                Log.e(tag, java.lang.String.format("fadeInMp3 fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    /**
     * atempo changes tempo without shifting pitch. For example, speed=1.5 yields "atempo=1.5", and
     * a 60 s track becomes 40 s long. -vn drops any picture or video stream from the output.
     */
    public fun speedMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        speed: Float,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        val inputCmd = arrayOf("-i", pathFileInputMp3, "-filter:a", "atempo=$speed", "-vn", pathFileOutputMp3)
        Log.i(tag, "fadeMp3 cmdAddMusic = ${inputCmd.joinToString(" ")}")
        Log.d("LOC_VP_SPEEF","speed=${speed}")
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "speedMp3 to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "speedMp3 music cancel")
            } else {
                Log.e(tag, java.lang.String.format("fadeInMp3 fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    /**
     * Shifts pitch while keeping the duration; timeFinal does not enter the command.
     */
    public fun pitchMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        sampleRate: Int,
        pitch: Float,
        timeFinal: Int,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        // For example, sampleRate=44100 and pitch=1.5f give asetrate=66150.0, which raises pitch
        // and speed by 1.5. atempo=0.6666667 then slows it back to the original length, and
        // aresample=44100 restores the rate. The Float arithmetic puts decimals in the text. A
        // pitch of 0 would produce asetrate=0.0 and atempo=Infinity.
        val inputCmd = arrayOf("-i", pathFileInputMp3, "-af", "asetrate=${sampleRate * pitch},atempo=${sampleRate/(sampleRate * pitch)},aresample=$sampleRate", pathFileOutputMp3)
        Log.i(tag, "fadeMp3 cmdAddMusic = ${inputCmd.joinToString(" ")}")
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "pitchMp3 to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "pitchMp3 music cancel")
            } else {
                Log.e(tag, java.lang.String.format("pitchMp3 fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    public fun muteMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        min:Int,
        max:Int,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        // Silences only the window from min to max seconds and leaves the rest unchanged. For
        // example, min=5 and max=10 give volume=enable='between(t,5,10)':volume=0. The single
        // quotes are read by ffmpeg's filter parser, not by a shell.
        val inputCmd = arrayOf("-i", pathFileInputMp3, "-af", "volume=enable='between(t,$min,$max)':volume=0", pathFileOutputMp3)
        Log.i(tag, "muteMp3 cmdAddMusic = ${inputCmd.joinToString(" ")}")
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "muteMp3 to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "muteMp3 music cancel")
            } else {
                Log.e(tag, java.lang.String.format("fadeInMp3 fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    /**
     * Fades out over fadeOut seconds starting at startOut. For example, startOut=20 and fadeOut=5
     * reach silence at 25 s, and afade keeps everything after that silent.
     */
    public fun fadeOutMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        fadeOut:Int,
        startOut:Int,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        val inputCmd = arrayOf("-i", pathFileInputMp3, "-af", "afade=t=out:st=$startOut:d=$fadeOut", pathFileOutputMp3)
        Log.i(tag, "fadeMp3 cmdAddMusic = ${inputCmd.joinToString(" ")}")
        Log.d("LOC_VP_FADE","fadeOutMp3=${fadeOut}")
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "fadeOutMp3 to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "fadeOutMp3 music cancel")
            } else {
                Log.e(tag, java.lang.String.format("fadeOutMp3 fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    public fun volumeMp3(
        pathFileInputMp3: String,
        pathFileOutputMp3: String,
        volume: Float,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        // volume scales amplitude linearly: 0.5 halves it, 1.0 leaves it as is, and 2.0 doubles
        // it, which can clip. -vcodec copy passes a picture stream through.
        val inputCmd = arrayOf("-i", pathFileInputMp3, "-af", "volume=$volume", "-vcodec", "copy", pathFileOutputMp3)
        Log.i(tag, "volumeMp3 cmdAddMusic = ${inputCmd.joinToString(" ")}")
        Log.i(tag, "volumeMp3 cmdAddMusic = $pathFileOutputMp3")
        FFmpeg.executeAsync(
            inputCmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "volumeMp3 music to video done")
                onDone()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "volumeMp3 music cancel")
            } else {
                Log.e(tag, java.lang.String.format("volumeMp3 fail returnCode=%d.", returnCode))
                onFail()
            }
        }
    }

    public fun cropMp3(pathFileInputMp3 : String, pathFileOutputMp3 : String, timeStartParam : Int, timeEndParam : Int, onSuccess : () -> Unit, onFail : () -> Unit) {
        // The output is removed first, and -y also allows overwriting, so a previous result never
        // blocks the command.
        File(pathFileOutputMp3).delete()
        // -ss and -to come after -i, so they act on the output: ffmpeg reads from the start and
        // keeps only the span between the two times. The integer seconds are formatted by
        // AppUtil.formatSeconds. timeEndParam must be greater than timeStartParam.
        val cmd = arrayOf("-y", "-i", pathFileInputMp3, "-ss", "${AppUtil.formatSeconds(timeStartParam.toLong())}", "-to", "${AppUtil.formatSeconds(timeEndParam.toLong())}", pathFileOutputMp3)
        Log.d(tag, "cropMp3 cmd = ${cmd.joinToString(" ")}")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "cropMp3 Done ")
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "cropMp3 Cancel ")
            } else {
                Log.e(tag, java.lang.String.format("cropMp3 Make file tm mp3 error returnCode=%d.", returnCode))
                onFail.invoke()
            }
        }
    }

    public fun extractBitmapFromVideo(pathVideoInput: String, pathFolderOutput: String, onSuccess: () -> Unit) {
        // Writes every frame as a JPEG named by the %d pattern, which the image muxer numbers from
        // 1 (1.jpg, 2.jpg, …). -vsync 0 passes frames through without duplicating or dropping any.
        // -q:v 2 asks for high JPEG quality. The folder is not created here, unlike in splitVideo.
        val cmd = arrayOf("-i", pathVideoInput, "-q:v", "2", "-vsync", "0", "$pathFolderOutput/%d.jpg")
        FFmpeg.executeAsync(cmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "extractBitmapFromVideo DONE")
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "extractBitmapFromVideo CANCEL")
            } else {
                // A failure is only logged, because this method takes no failure callback.
                Log.e(tag, java.lang.String.format("extractBitmapFromVideo FAIL returnCode = %d.", returnCode))
            }
        }
    }

    public fun cropVideo(pathVideoInput: String, pathFolderOutput: String, rect: Rect, onSuccess: () -> Unit, onFail:() -> Unit) {
        // Crops to the Rect in pixels: Rect(100, 50, 740, 530) gives crop=640:480:100:50, meaning
        // width, height, then the left and top offsets. The pathFolderOutput argument is used as
        // the output file path. Audio is copied without re-encoding.
        val cmd = arrayOf("-i", pathVideoInput, "-vf", "crop=${rect.width()}:${rect.height()}:${rect.left}:${rect.top}", "-q:v", "2", "-c:a", "copy", pathFolderOutput)
        FFmpeg.executeAsync(cmd
        ) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, java.lang.String.format("cropVideo returnCode=%d.", returnCode))
                onFail.invoke()
            }
        }
    }

    public fun makeFileMp3Blank(durationOfMp3: Int, pathFileOutput : String, onSuccess : () -> Unit, onFail : () -> Unit) {
        File(pathFileOutput).delete()
        // lavfi's anullsrc generates silent stereo audio at 44100 Hz. -t cuts it to durationOfMp3
        // seconds; for example, 30 gives a 30 s silent file, encoded according to the output
        // extension.
        val cmd = arrayOf("-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100", "-t", "$durationOfMp3", "-y", pathFileOutput)
        Log.d(tag, "makeFileMp3Blank cmd = ${cmd.joinToString(" ")}")
        FFmpeg.executeAsync(cmd) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, java.lang.String.format("makeFileMp3Blank returnCode=%d.", returnCode))
                onFail.invoke()
            }
        }
    }

    /**
     * Reverses both the picture (-vf reverse) and the sound (-af areverse). Both filters hold the
     * whole input in memory before writing.
     */
    public fun reverseAudio(pathInput: String, pathOutput: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        val file1 = File(pathOutput)
        if (file1.exists()) {
            file1.delete()
        }
        val cmd: Array<String> = arrayOf("-i", pathInput, "-vf", "reverse", "-af", "areverse", pathOutput)

        Log.d("LOC_VP_REVERSE", "pathInput=${pathInput}")
        Log.d("LOC_VP_REVERSE", "pathOutput=${pathOutput}")

        // execute blocks until ffmpeg finishes, so the calling thread waits and the callbacks run
        // on that same thread before this method returns.
        val rc = FFmpeg.execute(cmd)

        if (rc == RETURN_CODE_SUCCESS) {
            onSuccess.invoke()
            Log.i("TAG", "Command execution completed successfully.")
        } else if (rc == RETURN_CODE_CANCEL) {
            // Unlike the async methods, a cancel here counts as a failure and calls onFail.
            onFail.invoke()
            Log.i("TAG", "Command execution cancelled by user.")
        } else {
            Log.i("TAG", java.lang.String.format("Command execution failed with rc=%d and the output below.", rc))
            // Dumps ffmpeg's captured output from this run to logcat at INFO level, to help
            // diagnose the failure.
            Config.printLastCommandOutput(Log.INFO)
            onFail.invoke()
        }
    }

    /**
     * Reverses only the picture; any audio stream is written in its original order.
     */
    public fun reverseVideo(pathInput: String, pathOutput: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        val file1 = File(pathOutput)
        if (file1.exists()) {
            file1.delete()
        }
        val cmd: Array<String> = arrayOf("-i", pathInput, "-vf", "reverse", pathOutput)

        Log.d("LOC_VP_REVERSE", "pathInput=${pathInput}")
        Log.d("LOC_VP_REVERSE", "pathOutput=${pathOutput}")

        val rc = FFmpeg.execute(cmd)

        if (rc == RETURN_CODE_SUCCESS) {
            onSuccess.invoke()
            Log.i("TAG", "Command execution completed successfully.")
        } else if (rc == RETURN_CODE_CANCEL) {
            onFail.invoke()
            Log.i("TAG", "Command execution cancelled by user.")
        } else {
            Log.i("TAG", java.lang.String.format("Command execution failed with rc=%d and the output below.", rc))
            Config.printLastCommandOutput(Log.INFO)
            onFail.invoke()
        }
    }

    /**
     * Joins files end to end with the concat protocol, which appends their bytes. With -acodec
     * copy nothing is re-encoded, so the inputs must share format and encoding parameters.
     */
    public fun joinFileMp3(listPathFile: ArrayList<String>, pathFileOutput: String, onSuccess : () -> Unit, onFail : () -> Unit) {
        File(pathFileOutput).delete()
        var arrayMp3 = ""
        for (pathFile in listPathFile) {
            // Builds the pipe-separated list: ["a.mp3", "b.mp3", "c.mp3"] becomes
            // "a.mp3|b.mp3|c.mp3". An empty list leaves "concat:" with no paths.
            arrayMp3 = if (arrayMp3.isEmpty()) pathFile else "$arrayMp3|$pathFile"
        }
        val cmd = arrayOf("-i", "concat:$arrayMp3", "-acodec", "copy", pathFileOutput)
        Log.d(tag, "joinFileMp3 cmd = ${cmd.joinToString(" ")}")
        FFmpeg.executeAsync(cmd) { executionId, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, java.lang.String.format("joinFileMp3 returnCode=%d.", returnCode))
                onFail.invoke()
            }
        }
    }

    /**
     * Plays all inputs at once rather than one after another, and writes a single mixed track.
     */
    public fun mixerFileMp3(listPathFile: ArrayList<String>, pathFileOutput: String, onSuccess : () -> Unit, onFail : () -> Unit) {
        File(pathFileOutput).delete()
        val input = ArrayList<String>()
        for (pathFile in listPathFile) {
            input.add("-i")
            input.add(pathFile)
        }
        // For three files the command is -i a -i b -i c -filter_complex
        // amix=inputs=3:duration=first:dropout_transition=0 out. inputs must equal the number of
        // -i pairs, which listPathFile.size guarantees. duration=first makes the output as long as
        // the first file, and dropout_transition=0 sets the volume-renormalisation time to zero
        // when a shorter input ends.
        val cmd = (input + listOf("-filter_complex", "amix=inputs=${listPathFile.size}:duration=first:dropout_transition=0", pathFileOutput)).toTypedArray()
        Log.d(tag, "mergeFileMp3 cmd = ${cmd.joinToString(" ")}")

        FFmpeg.executeAsync(cmd) { executionId, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, java.lang.String.format("mergeFileMp3 returnCode=%d.", returnCode))
                onFail.invoke()
            }
        }

    }

    /**
     * Cuts the video into pieces of about durationOneVideo seconds. Because streams are copied,
     * each cut falls on a keyframe, so lengths are approximate. The segment muxer numbers files
     * from 0 (0.mp4, 1.mp4, …). -reset_timestamps 1 starts each piece at time 0. The folder is
     * created first, since ffmpeg does not create it.
     */
    public fun splitVideo(pathFileInput: String, pathFolderOutput: String, durationOneVideo: Long, onSuccess: () -> Unit, onFail: () -> Unit) {
        val folderOutput = File(pathFolderOutput)
        if (!folderOutput.isDirectory) {
            folderOutput.mkdirs()
        }

        // Segments are written as numbered .mp4 files into the output folder
        val cmd = arrayOf("-i", pathFileInput, "-c", "copy", "-f", "segment", "-segment_time", "$durationOneVideo", "-reset_timestamps", "1", "$pathFolderOutput/%d.mp4")
        Log.d(tag, "splitVideo cmd = ${cmd.joinToString(" ")}")

        FFmpeg.executeAsync(cmd) { executionId, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, java.lang.String.format("splitVideo returnCode=%d.", returnCode))
                onFail.invoke()
            }
        }

    }
}
