/*
 * Stand-in for GPUVideo-android's com.daasuu.gpuv.composer.FillMode (re-packaged here).
 */
package g3.videov2.module.toolsvideo.gpuv.composer;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
