/*
 * Stand-in for GPUVideo-android's com.daasuu.gpuv.egl.filter.GlFilter (re-packaged here), the base
 * of its OpenGL shader filters. There is no GL here: a filter draws nothing.
 */
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

public class GlFilter {
    public GlFilter() {
    }
}
