/*
 * Shows one page of text-template thumbnails in a five-column grid and applies the tapped template
 * to the sticker selected in the editor. initAdapter builds the adapter once the view exists. A
 * tap reads the template JSON through FontDataFactory, stores the tapped link on the selected
 * sticker, loads a texture bitmap with Glide when needed, then hands the template to the sticker
 * controller on the UI thread. compositeDisposable is shared with those JSON reads and cleared in
 * onDestroy.
 */
package g3.version2.text.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.version2.text.adapter.TextTemplateAdapter
import g3.version2.text.entities.TextStyle
import g3.version2.text.entities.TextTemplate
import g3.version2.text.font.FontDataFactory
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TextTemplateFragment(
    mainEditorActivity: MainEditorActivity? = null,
    private val textStyle: TextStyle? = null, private val position: Int = 0
) :
    Fragment() {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }

    private var textTemplateAdapter: TextTemplateAdapter? = null

    /**
     * Collects the subscriptions made by readTextTemplate; clearing it in onDestroy disposes them,
     * so pending reads do not deliver results to a destroyed fragment.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_template_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun initAdapter() {
        // A page the system restores has no template data; the popup shows pages of its own.
        if (textStyle == null) return
        // Item size as a fraction of the screen width
        val margin = (AppUtil.getWidthScreen(mainEditorActivity) * 0.15277778f).toInt()

        // The JSON path joins the page's folder, the 1-based item number and the page's json name:
        // for i = 0, folder "a" and name "b" it is "a/1/b.json", read under textStyle.startUrl.
        val onClickItemSticker = { linkJson: String, linkTexture: String, i: Int ->
            val fileJson =
                "${textStyle.listData!![position].nameFolder}/${i + 1}/${textStyle.listData!![position].nameJson}.json"
            FontDataFactory().readTextTemplate(compositeDisposable,
                textStyle.startUrl.toString(),
                fileJson,
                {
                    // The work runs in a coroutine because applyTextTemplate blocks on the Glide
                    // load; the link update is posted to the UI thread before the template update
                    // that applyTextTemplate posts, so it is handled first.
                    GlobalScope.launch {
                        mainEditorActivity.runOnUiThread {
                            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemSticker()?.linkJsonTemplate =
                                linkJson
                        }
                        applyTextTemplate(it, linkTexture)
                    }
                },
                {
                    Log.e(tag, "readTextTemplate fail fileJson = $fileJson")
                })
        }

        // Items come from the page at position in textStyle.listData; listData must be non-null
        // and hold that index, or the non-null assertion throws.
        textTemplateAdapter =
            TextTemplateAdapter(
                mainEditorActivity,
                textStyle,
                textStyle.listData!![position],
                margin,
                margin,
                onClickItemSticker
            )
        // initAdapter runs from onViewCreated, so view is set here.
        view?.findViewById<RecyclerView>(R.id.rcViewTemplateText)?.apply {
            layoutManager = GridLayoutManager(this@TextTemplateFragment.context, 5)
            adapter = textTemplateAdapter
        }

        // Marks the item matching the selected sticker's template link; with no selected sticker
        // or link, toString() yields the text "null".
        this.textTemplateAdapter?.linkSelect = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemSticker()?.linkJsonTemplate.toString()

        textTemplateAdapter?.notifyDataSetChanged()
    }

    /**
     * Repeats the selection sync from initAdapter; it does nothing while the adapter has not been
     * created.
     */
    fun setAdapter() {
        textTemplateAdapter?.linkSelect = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemSticker()?.linkJsonTemplate.toString()

        textTemplateAdapter?.notifyDataSetChanged()
    }

    private fun applyTextTemplate(textTemplate: TextTemplate, linkTexture: String) {
        textTemplate.linkTexture = linkTexture
        // The bitmap stays null for non-texture templates, an empty link or a load failure; the
        // template is still applied without a texture.
        var bitmap: Bitmap? = null
        if (textTemplate.isTexture && linkTexture.isNotEmpty()) {
            try {
                // submit().get() blocks the calling thread until the bitmap is ready, so this must
                // run off the main thread; DiskCacheStrategy.ALL caches the image on disk.
                bitmap = Glide
                    .with(mainEditorActivity)
                    .asBitmap()
                    .load(linkTexture)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit()
                    .get()
            } catch (e: Exception) {
                Log.e(tag, "applyTextTemplate fail linkTexture = $linkTexture")
            }
        }

        // Sticker and timeline views are changed only on the UI thread; refreshDraw is skipped
        // when any link in the safe-call chain is null.
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setTextTemplateJson(
                textTemplate,
                bitmap
            )

            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        }
    }
}
