/*
 * Converts dp to pixels, turns bitmaps upright by EXIF, renders drawables to bitmaps, looks up
 * resources through ContextCompat and writes bitmaps to JPEG or PNG files. The two save methods
 * share one private writer that makes a missing parent folder, picks the quality by format and
 * logs write errors instead of throwing.
 */
package mylibsutil.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/** Small bitmap, resource and locale helpers. */
public class ExtraUtils {
    private static final String TAG = "ExtraUtils";

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density: 16 dp at density 2.75 gives 44 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Turns the bitmap upright by the EXIF orientation of the file it was read from. */
    public static Bitmap autoRotateBitmapNoHandle(Bitmap bitmap, String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            // An unreadable file or missing EXIF leaves the bitmap as it is.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.postScale(1, -1); break;
            // postRotate then postScale: the image is turned 90 degrees and then mirrored left to
            // right; swapping the two calls changes the result.
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.postRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.postRotate(270); matrix.postScale(-1, 1); break;
            // Normal or unknown orientation returns the same bitmap object it was given.
            default: return bitmap;
        }
        // createBitmap with a matrix shifts the turned image back to the origin, so a 90 degree
        // turn of 400x300 gives 300x400; true filters the pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A BitmapDrawable hands back the bitmap it holds rather than a newly drawn one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as plain colours, report -1; the minimum of 1 keeps
        // createBitmap from failing on a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, since the drawable paints only inside them.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** True when the app's language is Vietnamese. */
    public static boolean isLocaleVn() {
        return "vi".equals(Locale.getDefault().getLanguage());
    }

    public static void removeGlobalOnLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void saveBitmapToJPG(Bitmap bitmap, String path) {
        save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static void saveBitmapToPNG(Bitmap bitmap, String path) {
        save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // Null input writes nothing and reports nothing.
        if (bitmap == null || path == null) return;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is written at quality 95; PNG is lossless and ignores the quality value.
            bitmap.compress(format, format == Bitmap.CompressFormat.JPEG ? 95 : 100, out);
        } catch (IOException e) {
            // A failed open or write, including a parent folder that could not be made, is only
            // logged; callers get no sign of it.
            Log.e(TAG, "save " + path, e);
        }
    }
}
