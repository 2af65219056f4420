/*
 * Stand-in for GPUVideo-android's com.daasuu.gpuv.composer.GPUMp4Composer (re-packaged here), which
 * re-encodes a video through an OpenGL filter. There is no GL renderer here: the video is written
 * through unfiltered (re-encoded by ffmpeg via com.arthenica.mobileffmpeg.FFmpeg).
 */
package g3.videov2.module.toolsvideo.gpuv.composer;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter;

public class GPUMp4Composer {

    public interface Listener {
        /** progress is a fraction 0..1 */
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private Listener listener;
    private long executionId = 0;
    private volatile boolean canceled;

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    /**
     * Ignored here, unlike GPUVideo-android, which fits frames to the output by it.
     */
    public GPUMp4Composer fillMode(FillMode fillMode) {
        return this;
    }

    /**
     * Ignored here; GPUVideo-android draws every frame through the filter.
     */
    public GPUMp4Composer filter(GlFilter filter) {
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public GPUMp4Composer start() {
        canceled = false;
        String[] args = {"-y", "-i", srcPath, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", destPath};
        executionId = FFmpeg.executeAsync(args, (id, returnCode) -> {
            if (listener == null) return;
            if (canceled || returnCode == Config.RETURN_CODE_CANCEL) {
                listener.onCanceled();
            } else if (returnCode == Config.RETURN_CODE_SUCCESS && new File(destPath).length() > 0) {
                // Only progress reported: 1 at the end, while GPUVideo-android reports it during
                // encoding.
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
