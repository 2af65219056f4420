// Stand-in for linc.com.amplituda.AmplitudaResult (Amplituda, not served): the amplitudes of
// the audio, one per slice, and its duration.
package linc.com.amplituda;

import java.util.ArrayList;
import java.util.List;

public class AmplitudaResult<T> {
    public enum DurationUnit { SECONDS, MILLIS }

    private final T audioSource;
    private final int[] amplitudes;
    private final long durationMillis;

    AmplitudaResult(T audioSource, int[] amplitudes, long durationMillis) {
        this.audioSource = audioSource;
        this.amplitudes = amplitudes;
        this.durationMillis = durationMillis;
    }

    public T getAudioSource() {
        return audioSource;
    }

    public List<Integer> amplitudesAsList() {
        List<Integer> list = new ArrayList<>(amplitudes.length);
        for (int a : amplitudes) {
            list.add(a);
        }
        return list;
    }

    public int[] amplitudesAsArray() {
        return amplitudes.clone();
    }

    public long getAudioDuration(DurationUnit unit) {
        return unit == DurationUnit.SECONDS ? durationMillis / 1000 : durationMillis;
    }
}
