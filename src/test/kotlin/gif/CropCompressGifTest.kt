/*
 * Runs the GIF crop and GIF compress tools end to end on a real 15-frame GIF. The home screen's
 * button starts the GIF picker, the picked row starts the tool, and saving hands a file path to
 * the save-done screen. open and saved carry each test through those hops in that order. Each
 * takes the intent the previous activity tried to start from its shadow and builds the next
 * activity by hand. The saved GIF is then measured with ffprobe through size and seconds.
 */
package gif

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.gif.PickGifActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import gif.GifTestSupport.clickRow
import gif.GifTestSupport.gif
import gif.GifTestSupport.probe
import gif.GifTestSupport.serveImages
import gif.GifTestSupport.tap
import gif.GifTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import video.Tool
import java.io.File

/** Crop GIF, compress GIF: from the home's button through the GIF list to the saved GIF on the save-done screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropCompressGifTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Made again for each test, since JUnit builds a new instance per test method. The 15 frames
     * are what the seek bar's max is checked against.
     */
    private val source = gif(File(app.cacheDir, "gifs"), "clip.gif", 15) // 64x48, 15 frames at 10 fps: 1.5 s

    /** Taps the home's tool button, picks the GIF from the list and opens the tool it starts. */
    private fun open(button: Int): Activity {
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().get()
        home.findViewById<View>(button).performClick()
        // Registered after the click but before the picker is built, so the picker's first query
        // returns exactly this one GIF.
        serveImages(listOf(source))
        // Robolectric does not start activities on its own, so the intent the home screen started
        // is pulled from its shadow and built into the picker.
        val picker = Robolectric.buildActivity(PickGifActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.g3FragmentGifRcvListGif)
        waitUntil { list.adapter?.itemCount == 1 }
        clickRow(list, 0)
        val intent = shadowOf(picker).nextStartedActivity
        // The tool's class is known only from the intent's component name, so it is loaded by name
        // and cast to an Activity class.
        @Suppress("UNCHECKED_CAST")
        val tool = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().visible().get()
        // The loading view turning GONE marks the GIF as loaded. The seek bar's max is read only
        // after that.
        waitUntil { tool.findViewById<View>(R.id.cropVideoVideoLoading).visibility == View.GONE }
        assertEquals("the GIF's frames are on the seek bar", 15, tool.findViewById<SeekBar>(R.id.seekbarGifToVideo).max)
        return tool
    }

    /** The GIF the tool hands to the save-done screen. */
    private fun saved(tool: Activity): File {
        // Saving finishes in the background, so this polls until the tool has started an activity.
        // nextStartedActivity then takes that intent off the queue.
        waitUntil { shadowOf(tool).peekNextStartedActivity() != null }
        val done = shadowOf(tool).nextStartedActivity
        assertEquals(DirectSaveDoneActivity::class.java.name, done.component!!.className)
        return File(done.getStringExtra("KEY_PATH_VIDEO")!!)
    }

    /**
     * ffprobe prints width and height on separate lines, e.g. "48\n48", which becomes [48, 48].
     */
    private fun size(gif: File) = probe(gif, "stream=width,height").lines().map { it.toInt() }

    private fun seconds(gif: File) = probe(gif, "format=duration").toDouble()

    @Test
    fun cropAtOneToOneSavesASquareGif() {
        val tool = open(R.id.llGifCrop)
        val ratios = tool.findViewById<RecyclerView>(R.id.cropVideoRvRatios)
        // The holder for ratio row 1 exists only once the list has laid out, hence the wait before
        // tapping it.
        waitUntil { ratios.findViewHolderForAdapterPosition(1) != null }
        tap(ratios.findViewHolderForAdapterPosition(1)!!.itemView)
        tap(tool.findViewById(R.id.cropVideoLayoutSave))
        val (w, h) = size(saved(tool))
        // A square cropped from 64x48 can be at most 48 wide. The tolerance of 1 lets the output
        // size be off by one pixel.
        assertEquals(48.0, w.toDouble(), 1.0)
        assertEquals(w, h)
    }

    @Test
    fun compressToHalfWidthSavesASmallerGif() {
        val tool = open(R.id.llGifCompress)
        // In this tool the save button is tapped before the seek bars are set, and compressTvOk
        // finishes the save. The file is therefore written only after both settings are in place.
        tap(tool.findViewById(R.id.cropVideoLayoutSave))
        val width = tool.findViewById<SeekBar>(R.id.compressSeekbarResolution)
        val quality = tool.findViewById<SeekBar>(R.id.compressSeekbarQuality)
        // Returns the x position at fraction part of the bar's track inside its padding. For
        // example, padding 10 on each side and width 210 at 0.5 gives 10 + 190 * 0.5 = 105.
        fun at(bar: SeekBar, part: Double) = (bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * part).toFloat()
        // Width is dragged from the right end to the middle, and half of 64x48 is 32x24. Quality
        // is dragged from the left end to the middle, giving 50.
        Tool.drag(width, at(width, 1.0), at(width, 0.5))
        Tool.drag(quality, at(quality, 0.0), at(quality, 0.5))
        assertEquals("32 x 24", tool.findViewById<TextView>(R.id.compressTvResolutionValue).text.toString())
        assertEquals("50", tool.findViewById<TextView>(R.id.compressTvQualityValue).text.toString().trim())
        tap(tool.findViewById(R.id.compressTvOk))
        val out = saved(tool)
        assertEquals(listOf(32, 24), size(out))
        // The message shows both byte counts if the output is not smaller.
        assertTrue("${out.length()} < ${source.length()}", out.length() < source.length())
        // Both GIFs must last about 1.5 s within 0.1 s, so compression may not change the frame
        // timing.
        assertEquals("the compressed GIF keeps the speed", seconds(source), seconds(out), 0.1)
    }
}
