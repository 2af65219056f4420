package g3.videov2.module.toolsvideo.filtergpuv.entities

import android.content.Context
import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter

/**
 * The filters of the filter screen, in the order of R.array.filterDefaultVideo (entry 0 is no
 * filter).
 */
enum class FilterTypeFilter {
    DEFAULT,
    GRAY_SCALE,
    SEPIA,
    INVERT,
    MONOCHROME,
    VIGNETTE,
    SHARP,
    POSTERIZE;

    companion object {
        fun createFilterList(): List<FilterTypeFilter> = values().toList()

        /**
         * The GPU renderer here has no shader filters, so every type gives the plain GlFilter.
         */
        fun createGlFilter(filterType: FilterTypeFilter, context: Context): GlFilter = GlFilter()

        /**
         * None of these filters has a strength to set.
         */
        fun createFilterAdjuster(filterType: FilterTypeFilter): FilterAdjuster? = null
    }
}
