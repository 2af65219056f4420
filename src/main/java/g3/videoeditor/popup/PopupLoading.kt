/*
 * Full-screen loading dialog with an optional message line and either a transparent or a tinted
 * background. onCreate looks up the root and message views and hides the message. show(isTrans,
 * message) opens the dialog and sets opacity and background, then passes the message to
 * updateMessage.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import g3.videoeditor.R

import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilDialog

class PopupLoading(private val activity: Activity,private val onClose: () -> Unit) :
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setContentView(R.layout.popup_loading)
        rootPopup = findViewById(R.id.rootPopup)
        messageOfLoading = findViewById(R.id.messageOfLoading)
        messageOfLoading?.visibility=View.GONE
    }
    /**
     * Both stay null until onCreate, which Dialog runs on the first show(). Until then the ?.
     * calls do nothing, so show(isTrans, message) shows the dialog before it sets them.
     */
    private var messageOfLoading:TextView? = null
    private var rootPopup:FrameLayout? = null
    /**
     * isTrans true makes the root transparent; false uses the loading background colour resource.
     * Alpha goes back to fully opaque on every show.
     */
    fun show(isTrans:Boolean = false,message:String = "") {
        show()
        rootPopup?.alpha = 1.0f
        if(isTrans){
            rootPopup?.setBackgroundColor(Color.TRANSPARENT)
        }else{
            rootPopup?.setBackgroundColor(ExtraUtils.getColor(context, R.color.color_background_popup_loading))
        }
        updateMessage(message)
    }
    /**
     * Also callable while showing to change the text; an empty string hides the line rather than
     * showing a blank one.
     */
    fun updateMessage(message:String){
        if(message.isNotEmpty()){
            messageOfLoading?.visibility=View.VISIBLE
            messageOfLoading?.text=message
        }else{
            messageOfLoading?.visibility=View.GONE
        }
    }

}
