/*
 * Stand-in for Mp4Composer-android's com.daasuu.mp4compose.composer.Mp4Composer (re-packaged
 * here). The library re-encodes an mp4 with MediaCodec and OpenGL; this stand-in hands the same
 * job (trim, clockwise rotation, fit into a size with black bars) to ffmpeg through
 * com.arthenica.mobileffmpeg.FFmpeg. Only the members the app calls.
 */
package g3.videov2.module.toolsvideo.mp4compose.composer;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import g3.videov2.module.toolsvideo.mp4compose.Rotation;

public class Mp4Composer {

    public interface Listener {
        /** progress is a fraction 0..1 */
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private int width;
    private int height;
    private long trimStartMs = 0;
    private long trimEndMs = -1;
    private Rotation rotation = Rotation.NORMAL;
    private Listener listener;
    private long executionId = 0;
    private volatile boolean canceled;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer trim(long trimStartMs, long trimEndMs) {
        this.trimStartMs = trimStartMs;
        this.trimEndMs = trimEndMs;
        return this;
    }

    public Mp4Composer rotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** The ffmpeg arguments for this job. */
    public String[] arguments() {
        List<String> args = new ArrayList<>();
        args.add("-y");
        if (trimStartMs > 0) {
            args.add("-ss");
            args.add(seconds(trimStartMs));
        }
        args.add("-i");
        args.add(srcPath);
        if (trimEndMs > trimStartMs) {
            args.add("-t");
            args.add(seconds(trimEndMs - trimStartMs));
        }
        List<String> filters = new ArrayList<>();
        switch (rotation) {
            case ROTATION_90: filters.add("transpose=1"); break;
            case ROTATION_180: filters.add("hflip,vflip"); break;
            case ROTATION_270: filters.add("transpose=2"); break;
            default: break;
        }
        if (width > 0 && height > 0) {
            filters.add(String.format(Locale.US,
                    "scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1",
                    width, height, width, height));
        }
        if (!filters.isEmpty()) {
            args.add("-vf");
            args.add(String.join(",", filters));
        }
        args.add("-c:v");
        args.add("libx264");
        args.add("-preset");
        args.add("ultrafast");
        args.add("-pix_fmt");
        args.add("yuv420p");
        args.add("-c:a");
        args.add("aac");
        args.add(destPath);
        return args.toArray(new String[0]);
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    public Mp4Composer start() {
        canceled = false;
        // Progress reaches the listener only as 0 here and as 1 on success, with no values
        // between, and onCurrentWrittenVideoTime is never called; the library reports both while
        // it encodes.
        if (listener != null) listener.onProgress(0);
        executionId = FFmpeg.executeAsync(arguments(), (id, returnCode) -> {
            if (listener == null) return;
            if (canceled || returnCode == Config.RETURN_CODE_CANCEL) {
                listener.onCanceled();
            } else if (returnCode == Config.RETURN_CODE_SUCCESS && new File(destPath).length() > 0) {
                listener.onProgress(1);
                listener.onCompleted();
            } else {
                listener.onFailed(new RuntimeException("ffmpeg exited with " + returnCode));
            }
        });
        return this;
    }

    public void cancel() {
        canceled = true;
        if (executionId != 0) FFmpeg.cancel(executionId);
    }
}
