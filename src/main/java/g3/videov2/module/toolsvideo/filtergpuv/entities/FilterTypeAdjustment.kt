package g3.videov2.module.toolsvideo.filtergpuv.entities

import android.content.Context
import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter

/**
 * The six tabs of the adjustment screen, in its order.
 */
enum class FilterTypeAdjustment {
    BRIGHTNESS,
    CONTRAST,
    EXPOSURE,
    HUE,
    SATURATION,
    WHITE_BALANCE;

    companion object {
        fun createFilterList(): List<FilterTypeAdjustment> = values().toList()

        /**
         * The GPU renderer here has no shader filters, so every type gives the plain GlFilter.
         */
        fun createGlFilter(filterType: FilterTypeAdjustment, context: Context): GlFilter = GlFilter()

        /**
         * The plain GlFilter has no strength to set.
         */
        fun createFilterAdjuster(filterType: FilterTypeAdjustment): FilterAdjuster? = null
    }
}
