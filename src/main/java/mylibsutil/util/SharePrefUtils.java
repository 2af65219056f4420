package mylibsutil.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's shared preferences, opened once by init. */
public class SharePrefUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
