package lib.mylibutils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Click on a view set up by UtilLibAnimKotlin; gets the touch event that ended the press.
 */
public interface OnCustomClickListener {
    void OnCustomClick(View v, MotionEvent event);
}
