/*
 * One lazily made shared instance carries helpers for MD5 text hashes, network checks, opening
 * links with a fallback chain and resizing or rotating bitmaps. Links go through startView; store
 * links fall back to the web page, and a link nothing can open is shown as a toast.
 */
package mylibsutil.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** App-wide helpers: hashing, network state, store/browser links, bitmap resize and rotate. */
public class UtilLib {
    private static UtilLib instance;

    public static synchronized UtilLib getInstance() {
        // Synchronized on the class, so threads racing on the first call still get one instance.
        if (instance == null) instance = new UtilLib();
        return instance;
    }

    /** Lower-case hex MD5 of the text (32 characters). */
    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive; %032x pads the leading zeros that BigInteger
            // drops, so a digest starting with byte 0x0a still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean haveNetworkConnection(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False for a null context, no connectivity service, or no active network.
        return info != null && info.isConnected();
    }

    /** Opens the app's page in the store app, or in the browser when there is no store. */
    public void showDetailApp(Context context, String packageName) {
        try {
            startView(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            actionView(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** Opens the url with whatever app handles it. */
    public void actionView(Context context, String url) {
        try {
            startView(context, url);
        } catch (ActivityNotFoundException e) {
            showToast(context, url);
        }
    }

    private void startView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context without NEW_TASK throws, so the flag is
        // added for application or service contexts.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        if (bitmap == null) return null;
        // Parameters come height first but createScaledBitmap takes width first, hence the swapped
        // order.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For angles that are not multiples of 90 the result grows to the turned image's bounding
        // box, e.g. 45 degrees makes 100x100 about 142x142.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
