/*
 * Tests MainPickImageActivity in plain multi-pick mode and in template mode, with two generated
 * JPEGs served as the media rows. In template mode the slots come from JSON stored in Hawk under
 * PICK_MULTIPLE_PHOTO_FOR_TEMPLATE. The picker fills a slot from the grid and lets it be cropped
 * in CropMagicView. It then writes the updated list back under the same key when start is tapped.
 * Each template test initialises Hawk and stores its slot list before the activity is built.
 */
package gif

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.module.cropmagic.ui.view.CropMagicView
import g3.module.pickimage.R
import g3.module.pickimage.activity.PickImageActivity
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.videoeditor.activity.MainPickImageActivity
import gif.GifTestSupport.clickRow
import gif.GifTestSupport.idle
import gif.GifTestSupport.serveImages
import gif.GifTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Pick photos: MainPickImageActivity as the editor and save-done open it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickPhotosTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var photos: List<File>

    @Before
    fun photos() {
        // Storage, media and camera permissions are all granted, so any of them the picker checks
        // is present.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA
        )
        val dir = File(app.cacheDir, "Camera").apply { mkdirs() }
        // Two 80x60 JPEGs filled with different solid colours.
        photos = (1..2).map { i ->
            File(dir, "photo$i.jpg").also { f ->
                val bm = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)
                bm.eraseColor(if (i == 1) 0xFFE53935.toInt() else 0xFF43A047.toInt())
                f.outputStream().use { bm.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
        // Registered for every test, so each grid is expected to show exactly these two rows.
        serveImages(photos)
    }

    private fun open(mode: String): MainPickImageActivity {
        val intent = Intent(app, MainPickImageActivity::class.java).putExtra("KEY_PICK_IMAGE", mode)
        val activity = Robolectric.buildActivity(MainPickImageActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.mgImageRcvImage)
        // Waits until the grid holds both photos before a test taps its rows.
        waitUntil { (grid.adapter?.itemCount ?: 0) == photos.size }
        return activity
    }

    @Test
    fun companionLauncherOpensTheConcretePicker() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The launcher on the base PickImageActivity must start the concrete
        // MainPickImageActivity.
        PickImageActivity.startActivityPickImage(caller)
        assertEquals(MainPickImageActivity::class.java.name, shadowOf(caller).nextStartedActivity.component!!.className)
    }

    @Test
    fun picksTwoPhotosAndReturnsTheirPaths() {
        val activity = open(PickImageActivity.PICK_MULTIPLE_PHOTO)
        val grid = activity.findViewById<RecyclerView>(R.id.mgImageRcvImage)
        clickRow(grid, 0)
        clickRow(grid, 1)
        // mgTvSelectSize shows how many photos are picked.
        assertEquals("2", activity.findViewById<android.widget.TextView>(R.id.mgTvSelectSize).text.toString())
        activity.findViewById<View>(R.id.mgLayoutStart).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val paths = shadowOf(activity).resultIntent.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE)!!
        // Compared as sets, so the order of the returned paths does not matter.
        assertEquals(photos.map { it.absolutePath }.toSet(), paths.toSet())
    }

    @Test
    fun templateSlotIsFilledAndCroppedToItsRatio() {
        Hawk.init(app).build()
        // A 1x1 slot, whose ratio is therefore 1:1.
        val slot = ItemTemplateModel().apply { widthBitmap = 1; heightBitmap = 1; md5PathFileOld = "a" }
        Hawk.put(PickImageActivity.PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, Gson().toJson(ListTemplateModel().apply { list.add(slot) }))
        val activity = open(PickImageActivity.PICK_MULTIPLE_PHOTO_FOR_TEMPLATE)
        // Picking the first photo fills the only slot.
        clickRow(activity.findViewById(R.id.mgImageRcvImage), 0)

        // tap the filled slot: the crop view opens at the slot's 1:1 ratio
        val slots = activity.findViewById<RecyclerView>(R.id.recyclerViewListImageSelected)
        @Suppress("UNCHECKED_CAST")
        val adapter = slots.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The slot's holder is created and bound by hand instead of waiting for the list to lay it
        // out.
        val holder = adapter.onCreateViewHolder(slots, 0).also { adapter.onBindViewHolder(it, 0) }
        holder.itemView.findViewById<View>(R.id.imageView).performClick()
        val crop = activity.findViewById<CropMagicView>(R.id.cropMagicView)
        // Apply is tapped only after the crop view has finished loading.
        waitUntil { crop.findViewById<View>(g3.module.cropmagic.R.id.layoutLoadingCenterCrop).visibility == View.GONE }
        crop.findViewById<View>(g3.module.cropmagic.R.id.ivApply).performClick()
        // Apply closes the crop view, and the wait holds until it is gone.
        waitUntil { crop.visibility == View.GONE }

        activity.findViewById<View>(R.id.mgLayoutStart).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Read back from Hawk, where the picker writes the filled slots under the same key.
        val saved = Gson().fromJson(Hawk.get(PickImageActivity.PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, ""), ListTemplateModel::class.java).list[0]
        assertEquals(photos[0].absolutePath, saved.pathFile)
        assertTrue(saved.crop)
        // An 80x60 photo cropped to 1:1 and centred has side 60 and left edge (80 - 60) / 2 = 10,
        // giving Rect(10, 0, 70, 60).
        assertEquals(Rect(10, 0, 70, 60), saved.rect)
    }

    @Test
    fun templateCropKeepsThePickerWhenItIsRecreated() {
        Hawk.init(app).build()
        val slot = ItemTemplateModel().apply { widthBitmap = 1; heightBitmap = 1; md5PathFileOld = "a" }
        Hawk.put(PickImageActivity.PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, Gson().toJson(ListTemplateModel().apply { list.add(slot) }))
        val intent = Intent(app, MainPickImageActivity::class.java).putExtra("KEY_PICK_IMAGE", PickImageActivity.PICK_MULTIPLE_PHOTO_FOR_TEMPLATE)
        val picker = Robolectric.buildActivity(MainPickImageActivity::class.java, intent).setup()
        // A lambda, because after recreate the controller holds a new activity whose views must be
        // looked up again.
        val grid = { picker.get().findViewById<RecyclerView>(R.id.mgImageRcvImage) }
        waitUntil { (grid().adapter?.itemCount ?: 0) == photos.size }
        clickRow(grid(), 0)
        val slots = picker.get().findViewById<RecyclerView>(R.id.recyclerViewListImageSelected)
        @Suppress("UNCHECKED_CAST")
        val adapter = slots.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapter.onCreateViewHolder(slots, 0).also { adapter.onBindViewHolder(it, 0) }.itemView.findViewById<View>(R.id.imageView).performClick()
        val crop = picker.get().findViewById<CropMagicView>(R.id.cropMagicView)
        waitUntil { crop.findViewById<View>(g3.module.cropmagic.R.id.layoutLoadingCenterCrop).visibility == View.GONE }
        // the device turns while cropping: the picker is made anew, with the crop view's fragment restored into it
        picker.recreate()
        waitUntil { (grid().adapter?.itemCount ?: 0) == photos.size }
        assertFalse(picker.get().isFinishing)
    }

    @Test
    fun templateSlotShowsADurationOfTenSecondsOrMoreInFull() {
        Hawk.init(app).build()
        // A duration of 12500, ten seconds or more, is expected to be shown as "12.5s".
        val slot = ItemTemplateModel().apply { widthBitmap = 1; heightBitmap = 1; md5PathFileOld = "a"; duration = 12500 }
        Hawk.put(PickImageActivity.PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, Gson().toJson(ListTemplateModel().apply { list.add(slot) }))
        val activity = open(PickImageActivity.PICK_MULTIPLE_PHOTO_FOR_TEMPLATE)
        val slots = activity.findViewById<RecyclerView>(R.id.recyclerViewListImageSelected)
        @Suppress("UNCHECKED_CAST")
        val adapter = slots.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(slots, 0).also { adapter.onBindViewHolder(it, 0) }
        assertEquals("12.5s", holder.itemView.findViewById<android.widget.TextView>(R.id.txtDuration).text.toString())
    }
}
