package g3.videov2.module.clickutils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Click on a view set up by LibClickAnimUtils; gets the touch event that ended the press.
 */
public interface OnCustomClickListener {
    void onCustomClick(View v, MotionEvent event);
}
