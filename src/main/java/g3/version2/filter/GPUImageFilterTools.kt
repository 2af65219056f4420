/*
 * Builds the filter menu as three lists aligned by index, creates the GPUImage filter for a chosen
 * type, and turns a 0..100 strength into that filter's own parameter. A caller takes the name,
 * type and default strength at the same index. It creates the filter with createFilterForType,
 * wraps it in FilterAdjuster and calls adjust with the strength. The adjuster has no case for
 * None, Grayscale, Invert, Sketch or Toon, so for those canAdjust is false and adjust does
 * nothing. All five have a default strength of 0.
 */
package g3.version2.filter

import android.content.Context
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * The filters of the filter panel: their names (entry 0 is "no filter"), the GPUImage filter of
 * each, the default strength (0..100) and an adjuster that maps a strength onto the filter.
 */
class GPUImageFilterTools {

    /**
     * Each value appears once in initFilterType, in the same order as it is declared here.
     */
    enum class FilterType {
        NONE, SEPIA, GRAYSCALE, MONOCHROME, INVERT, CONTRAST, BRIGHTNESS, SATURATION, EXPOSURE,
        GAMMA, HUE, HAZE, SHARPEN, VIGNETTE, POSTERIZE, PIXELATION, EMBOSS, SKETCH, TOON
    }

    /**
     * Entry i of names, filters and defaultAdjusters describes the same filter. addFilter appends
     * to all three together, which keeps them the same length.
     */
    class FilterList {
        val names: ArrayList<String> = ArrayList()
        val filters: ArrayList<FilterType> = ArrayList()
        val defaultAdjusters: ArrayList<Int> = ArrayList()

        fun addFilter(name: String, filter: FilterType, defaultAdjuster: Int) {
            names.add(name)
            filters.add(filter)
            defaultAdjusters.add(defaultAdjuster)
        }
    }

    /**
     * Builds a new list on each call. A default is a slider position: Contrast at 60 becomes 0 + 2
     * * 60 / 100 = 1.2 through FilterAdjuster.
     */
    fun initFilterType(): FilterList {
        return FilterList().apply {
            addFilter("None", FilterType.NONE, 0)
            addFilter("Sepia", FilterType.SEPIA, 100)
            addFilter("Grayscale", FilterType.GRAYSCALE, 0)
            addFilter("Monochrome", FilterType.MONOCHROME, 100)
            addFilter("Invert", FilterType.INVERT, 0)
            addFilter("Contrast", FilterType.CONTRAST, 60)
            addFilter("Brightness", FilterType.BRIGHTNESS, 60)
            addFilter("Saturation", FilterType.SATURATION, 75)
            addFilter("Exposure", FilterType.EXPOSURE, 60)
            addFilter("Gamma", FilterType.GAMMA, 40)
            addFilter("Hue", FilterType.HUE, 25)
            addFilter("Haze", FilterType.HAZE, 60)
            addFilter("Sharpen", FilterType.SHARPEN, 70)
            addFilter("Vignette", FilterType.VIGNETTE, 50)
            addFilter("Posterize", FilterType.POSTERIZE, 30)
            addFilter("Pixelation", FilterType.PIXELATION, 20)
            addFilter("Emboss", FilterType.EMBOSS, 30)
            addFilter("Sketch", FilterType.SKETCH, 0)
            addFilter("Toon", FilterType.TOON, 0)
        }
    }

    fun createFilterForType(context: Context, type: FilterType): GPUImageFilter {
        return when (type) {
            // NONE uses the base GPUImageFilter, which draws the image unchanged.
            FilterType.NONE -> GPUImageFilter()
            FilterType.SEPIA -> GPUImageSepiaToneFilter()
            FilterType.GRAYSCALE -> GPUImageGrayscaleFilter()
            FilterType.MONOCHROME -> GPUImageMonochromeFilter()
            FilterType.INVERT -> GPUImageColorInvertFilter()
            FilterType.CONTRAST -> GPUImageContrastFilter()
            FilterType.BRIGHTNESS -> GPUImageBrightnessFilter()
            FilterType.SATURATION -> GPUImageSaturationFilter()
            FilterType.EXPOSURE -> GPUImageExposureFilter()
            FilterType.GAMMA -> GPUImageGammaFilter()
            FilterType.HUE -> GPUImageHueFilter()
            FilterType.HAZE -> GPUImageHazeFilter()
            FilterType.SHARPEN -> GPUImageSharpenFilter()
            // Vignette is centred at (0.5, 0.5) with a black colour, starting at 0.3 and ending at
            // 0.75. The adjuster later replaces only the start.
            FilterType.VIGNETTE -> GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0f, 0f, 0f), 0.3f, 0.75f)
            FilterType.POSTERIZE -> GPUImagePosterizeFilter()
            FilterType.PIXELATION -> GPUImagePixelationFilter()
            FilterType.EMBOSS -> GPUImageEmbossFilter()
            FilterType.SKETCH -> GPUImageSketchFilter()
            FilterType.TOON -> GPUImageToonFilter()
        }
    }

    /** Maps a strength 0..100 onto the filter's own parameter; canAdjust() is false when it has none. */
    inner class FilterAdjuster(filter: GPUImageFilter?) {
        /**
         * Chosen once, from the filter's runtime class. Each lambda maps the strength linearly
         * onto that filter's range. Posterize truncates, so 30 gives 49 * 0.3 + 1 = 15.7 and then
         * 15 colour levels. Any other class, or null, gives null.
         */
        private val adjust: ((Int) -> Unit)? = when (filter) {
            is GPUImageSepiaToneFilter -> { p -> filter.setIntensity(range(p, 0f, 2f)) }
            is GPUImageMonochromeFilter -> { p -> filter.setIntensity(range(p, 0f, 1f)) }
            is GPUImageContrastFilter -> { p -> filter.setContrast(range(p, 0f, 2f)) }
            is GPUImageBrightnessFilter -> { p -> filter.setBrightness(range(p, -1f, 1f)) }
            is GPUImageSaturationFilter -> { p -> filter.setSaturation(range(p, 0f, 2f)) }
            is GPUImageExposureFilter -> { p -> filter.setExposure(range(p, -10f, 10f)) }
            is GPUImageGammaFilter -> { p -> filter.setGamma(range(p, 0f, 3f)) }
            is GPUImageHueFilter -> { p -> filter.setHue(range(p, 0f, 360f)) }
            is GPUImageHazeFilter -> { p -> filter.setDistance(range(p, -0.3f, 0.3f)) }
            is GPUImageSharpenFilter -> { p -> filter.setSharpness(range(p, -4f, 4f)) }
            is GPUImageVignetteFilter -> { p -> filter.setVignetteStart(range(p, 0f, 1f)) }
            is GPUImagePosterizeFilter -> { p -> filter.setColorLevels(range(p, 1f, 50f).toInt()) }
            is GPUImagePixelationFilter -> { p -> filter.setPixel(range(p, 1f, 100f)) }
            is GPUImageEmbossFilter -> { p -> filter.setIntensity(range(p, 0f, 4f)) }
            else -> null
        }

        fun canAdjust(): Boolean = adjust != null

        fun adjust(percentage: Int) {
            // Does nothing when no lambda was chosen for the filter.
            adjust?.invoke(percentage)
        }

        /**
         * Strength 0 gives start and 100 gives end. Values outside 0..100 go past the ends.
         * Brightness at 60 gives 2 * 0.6 - 1 = 0.2.
         */
        private fun range(percentage: Int, start: Float, end: Float): Float =
            (end - start) * percentage / 100f + start
    }
}
