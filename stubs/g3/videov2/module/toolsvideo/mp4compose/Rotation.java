/*
 * Stand-in for Mp4Composer-android's com.daasuu.mp4compose.Rotation (re-packaged here): the
 * clockwise turn applied to the output video.
 */
package g3.videov2.module.toolsvideo.mp4compose;

public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int rotation;

    Rotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
}
