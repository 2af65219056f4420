/*
 * Inflates a fixed pick-audio row layout into this RelativeLayout and fills its icon and label
 * from the ItemPickAudio styled attributes. Both constructors inflate first and only then call
 * initView, because initView looks up child views that exist only after inflation.
 */
package g3.version2.music.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import g3.videoeditor.R

class ItemPickAudioView : RelativeLayout {
    private var startDrawableId = 0
    private var textContent: String? = ""

    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.pick_audio_item_layout, this, true)
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.pick_audio_item_layout, this, true)
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        try {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemPickAudio)
            // ItemPickAudio attribute indices: 0 = start drawable, 1 = text content
            startDrawableId = typedArray.getResourceId(0, 0)
            textContent = typedArray.getString(1)
            val imgIconStart = findViewById<ImageView>(R.id.imgIconStart)
            imgIconStart?.setImageResource(startDrawableId)
            // A missing or empty text attribute becomes an empty string, so the label is cleared
            // instead of being set to null.
            if (TextUtils.isEmpty(textContent)) {
                textContent = ""
            }
            val tvContent = findViewById<TextView>(R.id.tvContent)
            tvContent?.text = textContent
            typedArray.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
