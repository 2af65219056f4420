// Stand-in for linc.com.amplituda.exceptions.io.AmplitudaIOException (Amplituda, not served):
// the audio file is missing or cannot be read.
package linc.com.amplituda.exceptions.io;

import linc.com.amplituda.exceptions.AmplitudaException;

public class AmplitudaIOException extends AmplitudaException {
    public AmplitudaIOException(String message) {
        super(message);
    }
}
