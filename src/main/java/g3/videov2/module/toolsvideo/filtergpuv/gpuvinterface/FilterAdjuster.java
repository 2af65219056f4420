package g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface;

import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter;

/**
 * Sets a filter's strength from a seek bar value (0..100).
 */
public interface FilterAdjuster {
    void adjust(GlFilter filter, int percentage);
}
