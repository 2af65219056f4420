package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Spectrum: red, green and blue drift apart sideways by up to touchX pixels (pulsing with
 * iTime), leaving rainbow edges.
 */
class G3GPUImageSpectrum(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float amount = touchX / width * (0.5 + 0.5 * sin(iTime * 4.0));
                vec4 g = texture2D(inputImageTexture, uv);
                float r = texture2D(inputImageTexture, uv + vec2(amount, 0.0)).r;
                float b = texture2D(inputImageTexture, uv - vec2(amount, 0.0)).b;
                gl_FragColor = vec4(r, g.g, b, g.a);
            }
        """
    }
}
