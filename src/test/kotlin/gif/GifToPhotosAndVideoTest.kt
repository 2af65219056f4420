/*
 * Exercises the GIF-to-photos screen, its strip of picked frames, and the GIF-to-video screen,
 * each built from a hand-made intent. The frames and GIFs are made with ffmpeg in the cache. The
 * saving tests set UIHomeConstantUtil's static output folder first, then poll until the screen
 * starts save-done. Finally they read the saved paths from that intent and check the files with
 * BitmapFactory or ffprobe.
 */
package gif

import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.apputils.UIHomeConstantUtil
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.direct.activity.gif.DirectSaveGifToImageActivity
import g3.videov2.direct.activity.gif.DirectSaveGifToVideoActivity
import gif.GifTestSupport.clickRow
import gif.GifTestSupport.ffmpeg
import gif.GifTestSupport.gif
import gif.GifTestSupport.probe
import gif.GifTestSupport.tap
import gif.GifTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** GIF to photos and GIF to video, opened the way the GIF list opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GifToPhotosAndVideoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * All tests share this folder. A file such as clip.gif is rewritten each time, because the
     * ffmpeg helper passes -y.
     */
    private val work = File(app.cacheDir, "work")

    @Test
    fun gifToPhotosSavesEveryPickedFrameAsPngAndOpensSaveDone() {
        // the frames folder the GIF list makes before it opens this screen
        val frames = File(work, "Split").apply { mkdirs() }
        // -vsync 0 writes one PNG per GIF frame without duplicating or dropping any, so six frames
        // give six files. %09d numbers them with nine digits.
        ffmpeg("-i", gif(work, "clip.gif", 6).absolutePath, "-vsync", "0", File(frames, "img%09d.png").absolutePath)
        // The screen saves into this static folder, so it must point at a writable directory
        // before save is tapped.
        UIHomeConstantUtil.pathPhoto = File(work, "photos").apply { mkdirs() }.absolutePath
        val intent = Intent(app, DirectSaveGifToImageActivity::class.java)
            .putExtra("path_gif", frames.absolutePath).putExtra("CONSTANT_IMAGE_MANAGER", 4)
        val activity = Robolectric.buildActivity(DirectSaveGifToImageActivity::class.java, intent).setup().get()

        // Select-all picks all six frames, which is why six saved paths are expected.
        tap(activity.findViewById(R.id.llSelectAllItem))
        tap(activity.findViewById(R.id.g3GifToPhotoTvSaveGiftoPhoto))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val done = shadowOf(activity).nextStartedActivity
        assertEquals(DirectSaveDoneActivity::class.java.name, done.component!!.className)
        val saved = done.getStringArrayListExtra("KEY_PATH_PHOTO")!!
        assertEquals(6, saved.size)
        // Each saved PNG is decoded for its bounds only, and every one must keep the GIF's 64x48
        // size.
        for (path in saved) {
            val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, size)
            assertEquals(64 to 48, size.outWidth to size.outHeight)
        }
    }

    @Test
    fun stripRemovesTheTappedFrameAfterAnEarlierOneWasUnpicked() {
        val frames = File(work, "Split3").apply { mkdirs() }
        ffmpeg("-i", gif(work, "three.gif", 3).absolutePath, "-vsync", "0", File(frames, "img%09d.png").absolutePath)
        val intent = Intent(app, DirectSaveGifToImageActivity::class.java)
            .putExtra("path_gif", frames.absolutePath).putExtra("CONSTANT_IMAGE_MANAGER", 4)
        val activity = Robolectric.buildActivity(DirectSaveGifToImageActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.g3GifToPhotoRCvGifToImage)
        val strip = activity.findViewById<RecyclerView>(R.id.g3GifToPhotoRcvSaveGifToPhoto)
        (0..2).forEach { clickRow(grid, it) }
        waitUntil { strip.findViewHolderForAdapterPosition(2) != null }
        clickRow(grid, 0) // unpicked in the grid: the strip now shows frames 2 and 3
        // After frame 1 was unpicked, strip position 0 holds frame 2. Deleting it must leave only
        // frame 3, which is grid index 2.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.g3ItemSaveToGifIvDelete).performClick()
        assertEquals(listOf(activity.mListGifToPhoto[2]), activity.mListSaveGifToPhoto)
        // Unpicking frame 3 in the grid must also remove it from the strip, leaving the strip
        // empty.
        clickRow(grid, 2) // frame 3, still picked, is unpicked from the grid
        assertEquals(emptyList<Any>(), activity.mListSaveGifToPhoto)
    }

    @Test
    fun gifToVideoKeepsEveryFrameAtTheChosenSpeed() {
        // The default 10 fps GIF lasts one second here.
        val clip = gif(work, "clip.gif", 10) // 10 frames at 10 fps
        UIHomeConstantUtil.pathVideo = File(work, "videos").apply { mkdirs() }.absolutePath
        val intent = Intent(app, DirectSaveGifToVideoActivity::class.java).putExtra("PATH_GIF_TO_VIDEO", clip.absolutePath)
        val activity = Robolectric.buildActivity(DirectSaveGifToVideoActivity::class.java, intent).setup().get()

        // Progress 12 is the 2x speed, so the video must keep all 10 frames while the rate doubles
        // from 10 to 20 fps.
        activity.findViewById<SeekBar>(R.id.gifModuleSeekbarSpeed).progress = 12 // 2x
        activity.findViewById<android.view.View>(R.id.g3ACTGifToVideoTvSaveGif).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val done = shadowOf(activity).nextStartedActivity
        assertEquals(DirectSaveDoneActivity::class.java.name, done.component!!.className)
        val video = File(done.getStringExtra("KEY_PATH_VIDEO")!!)
        // The helper passes -count_frames, so nb_read_frames is the number of frames actually
        // decoded.
        assertEquals("10", probe(video, "stream=nb_read_frames"))
        assertEquals("20/1", probe(video, "stream=r_frame_rate"))
    }

    @Test
    fun gifToVideoKeepsTheGifRateWhenItsLengthIsNotWholeSeconds() {
        // At 2.5 s the length is not whole seconds. With the default speed, the video must still
        // keep all 25 frames at 10 fps rather than be fitted to a rounded length.
        val clip = gif(work, "half.gif", 25) // 25 frames at 10 fps: 2.5 s
        UIHomeConstantUtil.pathVideo = File(work, "videos").apply { mkdirs() }.absolutePath
        val intent = Intent(app, DirectSaveGifToVideoActivity::class.java).putExtra("PATH_GIF_TO_VIDEO", clip.absolutePath)
        val activity = Robolectric.buildActivity(DirectSaveGifToVideoActivity::class.java, intent).setup().get()

        activity.findViewById<android.view.View>(R.id.g3ACTGifToVideoTvSaveGif).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val video = File(shadowOf(activity).nextStartedActivity.getStringExtra("KEY_PATH_VIDEO")!!)
        assertEquals("25", probe(video, "stream=nb_read_frames"))
        assertEquals("10/1", probe(video, "stream=r_frame_rate"))
    }
}
