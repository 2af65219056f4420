/*
 * Stand-in for GPUVideo-android's com.daasuu.gpuv.player.PlayerScaleType (re-packaged here).
 */
package g3.videov2.module.toolsvideo.gpuv.player;

public enum PlayerScaleType {
    RESIZE_FIT_WIDTH,
    RESIZE_FIT_HEIGHT,
    RESIZE_NONE
}
