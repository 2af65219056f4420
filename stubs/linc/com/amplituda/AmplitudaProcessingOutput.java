// Stand-in for linc.com.amplituda.AmplitudaProcessingOutput (Amplituda, not served): the decoded
// audio; compress() sets how many amplitudes per second get() gives (each the RMS of its slice).
package linc.com.amplituda;

import linc.com.amplituda.callback.AmplitudaErrorListener;
import linc.com.amplituda.callback.AmplitudaSuccessListener;
import linc.com.amplituda.exceptions.AmplitudaException;

public class AmplitudaProcessingOutput<T> {
    private final T source;
    private final short[] samples;
    private final AmplitudaException error;
    private int samplesPerSlice = Amplituda.SAMPLE_RATE / 40;

    AmplitudaProcessingOutput(T source, short[] samples, AmplitudaException error) {
        this.source = source;
        this.samples = samples;
        this.error = error;
    }

    public AmplitudaProcessingOutput<T> compress(int preferredSamplesPerSecond) {
        samplesPerSlice = Math.max(1, Amplituda.SAMPLE_RATE / preferredSamplesPerSecond);
        return this;
    }

    public void get(AmplitudaSuccessListener<T> successListener, AmplitudaErrorListener errorListener) {
        if (error != null) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
            return;
        }
        int slices = (samples.length + samplesPerSlice - 1) / samplesPerSlice;
        int[] amplitudes = new int[slices];
        for (int s = 0; s < slices; s++) {
            int from = s * samplesPerSlice;
            int to = Math.min(samples.length, from + samplesPerSlice);
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += (double) samples[i] * samples[i];
            }
            amplitudes[s] = (int) Math.round(Math.sqrt(sum / (to - from)));
        }
        long durationMillis = samples.length * 1000L / Amplituda.SAMPLE_RATE;
        if (successListener != null) {
            successListener.onSuccess(new AmplitudaResult<>(source, amplitudes, durationMillis));
        }
    }
}
