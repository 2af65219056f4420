package mylibsutil.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size in pixels, read by init from the current display. */
public class SCREEN {
    public static int width;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
    }
}
