// Stand-in for linc.com.amplituda.callback.AmplitudaSuccessListener (Amplituda, not served).
package linc.com.amplituda.callback;

import linc.com.amplituda.AmplitudaResult;

public interface AmplitudaSuccessListener<T> {
    void onSuccess(AmplitudaResult<T> result);
}
