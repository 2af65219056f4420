// Stand-in for linc.com.amplituda.Amplituda (Amplituda, not served; the real one bundles
// FFmpeg as native code): decodes the audio with the machine's ffmpeg to mono 16-bit PCM at
// SAMPLE_RATE, synchronously, like the real processAudio.
package linc.com.amplituda;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import linc.com.amplituda.exceptions.AmplitudaException;
import linc.com.amplituda.exceptions.io.AmplitudaIOException;

public class Amplituda {
    static final int SAMPLE_RATE = 8000;
    private static final String BINARY = new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";

    /**
     * The context is not used in this stub, while the library keeps it for its own file handling.
     */
    public Amplituda(Context context) {
    }

    public AmplitudaProcessingOutput<String> processAudio(String audioPath) {
        File file = new File(audioPath);
        if (!file.isFile() || !file.canRead()) {
            return new AmplitudaProcessingOutput<>(audioPath, null,
                    new AmplitudaIOException("File not found or not readable: " + audioPath));
        }
        try {
            Process p = new ProcessBuilder(BINARY, "-nostdin", "-v", "error", "-i", audioPath, "-vn",
                    "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-f", "s16le", "-")
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) != -1) {
                    pcm.write(buf, 0, n);
                }
            }
            int rc = p.waitFor();
            if (rc != 0) {
                return new AmplitudaProcessingOutput<>(audioPath, null,
                        new AmplitudaException("Cannot decode audio (ffmpeg exit " + rc + "): " + audioPath));
            }
            byte[] bytes = pcm.toByteArray();
            short[] samples = new short[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            return new AmplitudaProcessingOutput<>(audioPath, samples, null);
        } catch (IOException e) {
            return new AmplitudaProcessingOutput<>(audioPath, null, new AmplitudaIOException(e.toString()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new AmplitudaProcessingOutput<>(audioPath, null, new AmplitudaException(e.toString()));
        }
    }
}
