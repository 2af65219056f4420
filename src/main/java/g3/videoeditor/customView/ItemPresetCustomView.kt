/*
 * Draws a base bitmap centred in the view, then blends a second mask bitmap over it, also centred,
 * using a configurable Porter-Duff mode and alpha. The base bitmap is assigned directly. loadFile
 * fetches the mask through Glide and scales it to a square matching the base's longer side.
 * Nothing is drawn until both bitmaps exist.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.max

class ItemPresetCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? =null, defStyleAttr:Int=0)
    :View(context, attrs, defStyleAttr){
    @get:JvmName("getTag_2")
    val tag = "ItemPresetCustomView"
    var bitmap: Bitmap?=null
    var bitmapMask: Bitmap?=null
    var modeDraw: PorterDuff.Mode = PorterDuff.Mode.OVERLAY
    /**
     * Assignments are clamped into 0..255; the default 178 is about 70% opacity.
     */
    var alphaDraw: Int = 178
        set(value) {
            field = if (value>255){
                255
            }else if (value <0){
                0
            }else value
        }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap ==null || bitmapMask ==null) return
        val paint = Paint()
        paint.isAntiAlias = true
        canvas.drawBitmap(
            bitmap!!,
            ((width/2f -bitmap!!.width/2f)).toFloat(),
            ((height/2f - bitmap!!.height/2f)).toFloat(),
            paint
        )
        // The mode and alpha apply only to the mask draw, because the base was already drawn with
        // the plain paint.
        paint.xfermode = PorterDuffXfermode(modeDraw)
        paint.alpha = alphaDraw
        canvas.drawBitmap(
            bitmapMask!!,
            ((width/2f -bitmapMask!!.width/2f)).toFloat(),
            ((height/2f - bitmapMask!!.height/2f)).toFloat(),
            paint
        )

    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }


    fun loadFile(pathFile: String){
        Glide.with(context)
            .asBitmap()
            .load(pathFile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>(){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // bitmap must already be set when the load completes; a 300x200 base turns any
                    // loaded mask into a 300x300 square.
                    val size = max(bitmap!!.width, bitmap!!.height)
                    bitmapMask = resource
                    bitmapMask = Bitmap.createScaledBitmap(bitmapMask!!, size, size, true)
                    invalidate()
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

            })
    }

}
