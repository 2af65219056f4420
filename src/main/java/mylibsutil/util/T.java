/*
 * Keeps one context and posts each toast to the main looper, so callers on any thread can show
 * messages; before init every call returns without showing anything.
 */
package mylibsutil.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts from anywhere (any thread) once init has been given the application context. */
public class T {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept so the static field does not hold on to an activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void show(int resId) {
        if (context == null) return;
        show(context.getString(resId));
    }

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show(final String message, final int duration) {
        if (context == null || message == null) return;
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(context, message, duration).show());
    }
}
