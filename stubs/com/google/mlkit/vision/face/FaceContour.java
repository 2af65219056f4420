// Stand-in for com.google.mlkit.vision.face.FaceContour (ML Kit, not served): the outline
// points of one part of a face.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Only seven of the library's fifteen contour types; the lip, nose and cheek contours are not
 * defined here.
 */
public class FaceContour {
    public static final int FACE = 1;
    public static final int LEFT_EYEBROW_TOP = 2;
    public static final int LEFT_EYEBROW_BOTTOM = 3;
    public static final int RIGHT_EYEBROW_TOP = 4;
    public static final int RIGHT_EYEBROW_BOTTOM = 5;
    public static final int LEFT_EYE = 6;
    public static final int RIGHT_EYE = 7;

    private final int faceContourType;
    private final List<PointF> points;

    public FaceContour(int faceContourType, List<PointF> points) {
        this.faceContourType = faceContourType;
        this.points = points;
    }

    public int getFaceContourType() {
        return faceContourType;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
