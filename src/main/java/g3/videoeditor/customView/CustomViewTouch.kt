/*
 * Forwards each touch on this view to one of three controllers, chosen by the type value set
 * through setTypeTouch. The matching controller field must also be non-null, or the event reaches
 * no controller. Text and plain stickers share the ControllerSticker class but use separate
 * instances.
 */
package g3.videoeditor.customView

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import g3.version2.photos.ControllerPhotos
import g3.videoeditor.sticker.ControllerSticker

class CustomViewTouch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), View.OnTouchListener {
    /**
     * Renames the generated getter so this property does not clash with View.getTag().
     */
    @get:JvmName("getTag_2")
    val tag = "CustomViewTouch"
    var controllerTextSticker: ControllerSticker? = null
    var controllerSticker: ControllerSticker? = null
    var controllerPhotos: ControllerPhotos? = null

    /**
     * Stays NONE until setTypeTouch is called, so touches are not forwarded before then.
     */
    var type = NONE

    init {
        setOnTouchListener(this)
    }

    fun setTypeTouch(typeSticker: Int) {
        type = typeSticker
        Log.d(tag, "type = $type")
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        Log.d(tag, "onTouch type = $type")

        if (type == STICKER && controllerSticker != null) {
            Log.d(tag, "STICKER")
            controllerSticker!!.onTouch(event!!)
        } else if (type == TEXT && controllerTextSticker != null) {
            Log.d(tag, "TEXT")
            controllerTextSticker!!.onTouch(event!!)
        } else if (type == ITEM_PHOTO && controllerPhotos != null) {
            Log.d(tag, "ITEM_PHOTO")
            controllerPhotos!!.onTouch(event!!)
        }
        // Returns true even when no controller took the event, so this view keeps receiving the
        // rest of the gesture.
        return true
    }

    companion object {
        const val NONE = 0
        const val TEXT = 1
        const val STICKER = 2
        const val ITEM_PHOTO = 3
    }

}
