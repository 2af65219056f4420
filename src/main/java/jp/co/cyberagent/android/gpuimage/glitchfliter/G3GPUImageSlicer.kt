package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Slicer: the frame is sliced into horizontal strips that slide alternately left and right,
 * by up to touchX pixels, swinging with iTime.
 */
class G3GPUImageSlicer(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float slices = 12.0;
                float s = floor(uv.y * slices);
                float dir = mod(s, 2.0) * 2.0 - 1.0;
                float amount = sin(iTime * 3.0 + s) * touchX / width;
                gl_FragColor = texture2D(inputImageTexture, vec2(fract(uv.x + dir * amount), uv.y));
            }
        """
    }
}
