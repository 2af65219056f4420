// Stand-in for linc.com.amplituda.exceptions.AmplitudaException (Amplituda, not served): why
// the audio could not be processed.
package linc.com.amplituda.exceptions;

public class AmplitudaException extends Exception {
    public AmplitudaException(String message) {
        super(message);
    }
}
