/*
 * Generates sine tones with the ffmpeg command line, feeds them to MixerAudioManage as Input
 * tracks, and checks the mixed file's length with ffprobe and its loudness with ffmpeg's
 * volumedetect filter. A mix that runs reports its output path through the completed callback,
 * which the tests wait for with idleUntil. A mix that cannot start throws IOException straight out
 * of runMixerAudio. The tests need ffmpeg and ffprobe on the path of the machine running them.
 */
package music

import android.app.Activity
import android.net.Uri
import g3.version2.music.utils.FFMPEG
import lorvatec.android.audio_mixer.manage.Input
import lorvatec.android.audio_mixer.manage.MixerAudioManage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException
import java.nio.file.Files

/** Mixing: the tracks of the timeline mixed into one file, each from its own start offset. */
@RunWith(RobolectricTestRunner::class)
class MixTest {
    /**
     * Writes a two-channel 440 Hz sine of the given length into dir/name and blocks until ffmpeg
     * exits; the exit code is not read.
     */
    private fun tone(dir: File, name: String, seconds: Int): File {
        val f = File(dir, name)
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds", "-ac", "2", f.path)
            .inheritIO().start().waitFor()
        return f
    }

    @Test
    fun tracksAreMixedAtTheirOffsets() {
        val dir = Files.createTempDirectory("mix").toFile()
        // a lasts 3 s and b lasts 1 s; the expected 4 s result below depends on these lengths.
        val a = tone(dir, "a.mp3", 3)
        val b = tone(dir, "b.mp3", 1)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var done: String? = null
        // The completed callback gets the output path, kept in done for the wait that follows.
        MixerAudioManage(activity, progress = {}, completed = { done = it }).runMixerAudio(
            arrayListOf(
                Input(Uri.fromFile(a), 0, 2_000_000, 1_000_000, 0),
                Input(b.path, "mp3", 1f, 0)
            ),
            File(dir, "mixer_mp3.mp3").path
        )
        // idleUntil gives up after 20 s without failing, so a mix that never completes shows up as
        // a NullPointerException at done!!.
        idleUntil { done != null }
        assertTrue(File(done!!).length() > 0)
        // a from its 2nd second on, placed at 2 s: 2 s of a after 2 s of offset
        assertEquals(4.0, probeDuration(done!!), 0.2)
    }

    /**
     * Gets the mean loudness in dB of the window from from to from + seconds. It runs volumedetect
     * and parses the report in ffmpeg's merged output. A silent window reports -inf, which becomes
     * -200.0 so the result always compares as a number.
     */
    private fun meanVolume(path: String, from: Double, seconds: Double): Double {
        val p = ProcessBuilder("ffmpeg", "-hide_banner", "-ss", "$from", "-t", "$seconds", "-i", path, "-af", "volumedetect", "-f", "null", "-")
            .redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText().also { p.waitFor() }
        // The regex must find a match, or !! throws.
        return Regex("mean_volume: (-?[0-9.]+|-inf) dB").find(out)!!.groupValues[1].let { if (it == "-inf") -200.0 else it.toDouble() }
    }

    @Test
    fun fadedInTrackIsQuietAtItsStartInTheMix() {
        val dir = Files.createTempDirectory("mixfade").toFile()
        val a = tone(dir, "a.mp3", 3)
        val faded = File(dir, "fadein_a.mp3")
        var fadeDone = false
        // Makes a faded copy of a with a 2 s argument; the first callback sets fadeDone, which the
        // next line waits for.
        FFMPEG.fadeInMp3(a.path, faded.path, 2, { fadeDone = true }, {})
        idleUntil { fadeDone }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var done: String? = null
        MixerAudioManage(activity, progress = {}, completed = { done = it })
            .runMixerAudio(arrayListOf(Input(faded.path, "mp3", 1f, 0)), File(dir, "mixer_mp3.mp3").path)
        idleUntil { done != null }
        // A single track at offset 0 keeps its 3 s length in the mix.
        assertEquals(3.0, probeDuration(done!!), 0.2)
        // The first 0.3 s must be more than 10 dB quieter than the window from 2.4 to 2.9 s. For
        // example, -35 dB against -20 dB passes, while -25 against -20 fails.
        assertTrue(meanVolume(done!!, 0.0, 0.3) < meanVolume(done!!, 2.4, 0.5) - 10)
    }

    @Test
    fun aMixThatCannotStartIsReportedToTheCaller() {
        val dir = Files.createTempDirectory("mixfail").toFile()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // a track whose file is gone leaves nothing to mix
        assertThrows(IOException::class.java) {
            // The lambda must throw for assertThrows to pass, so the failure has to come
            // synchronously from runMixerAudio, not through a callback.
            MixerAudioManage(activity, progress = {}, completed = {})
                .runMixerAudio(arrayListOf(Input(File(dir, "gone.mp3").path, "mp3", 1f, 0)), File(dir, "mixer_mp3.mp3").path)
        }
        // one good track and one gone: no partial mix is made and reported as done
        val a = tone(dir, "a.mp3", 1)
        // One readable track must not let the mix go on without the other.
        assertThrows(IOException::class.java) {
            MixerAudioManage(activity, progress = {}, completed = {}).runMixerAudio(
                arrayListOf(Input(a.path, "mp3", 1f, 0), Input(File(dir, "gone.mp3").path, "mp3", 1f, 0)),
                File(dir, "mixer_mp3.mp3").path
            )
        }
    }
}
