// Stand-in for com.google.mlkit.vision.face.Face (ML Kit, not served): a detected face and
// its contours.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

/**
 * Holds only the bounding box and contours; ML Kit's Face also gives landmarks, head angles and
 * probabilities.
 */
public class Face {
    private final Rect boundingBox;
    private final List<FaceContour> contours;

    public Face(Rect boundingBox, List<FaceContour> contours) {
        this.boundingBox = boundingBox;
        this.contours = contours;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<FaceContour> getAllContours() {
        return contours;
    }

    public FaceContour getContour(int contourType) {
        for (FaceContour c : contours) {
            if (c.getFaceContourType() == contourType) {
                return c;
            }
        }
        return null;
    }
}
