// Stand-in for com.google.mlkit.vision.face.FaceDetectorOptions (ML Kit, not served).
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;

    private final int contourMode;

    private FaceDetectorOptions(int contourMode) {
        this.contourMode = contourMode;
    }

    public int getContourMode() {
        return contourMode;
    }

    /**
     * Sets only the contour mode; ML Kit's builder also sets performance, landmark and
     * classification modes.
     */
    public static class Builder {
        private int contourMode = CONTOUR_MODE_NONE;

        public Builder setContourMode(int contourMode) {
            this.contourMode = contourMode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(contourMode);
        }
    }
}
