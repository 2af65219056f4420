package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Spectrum: red, green and blue drift apart sideways by up to touchY / height of the frame width
 * (pulsing with iTime at a rate set by touchX), leaving rainbow edges.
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
                float amount = touchY / height * (0.5 + 0.5 * sin(iTime * 8.0 * touchX / height));
                vec4 g = texture2D(inputImageTexture, uv);
                float r = texture2D(inputImageTexture, uv + vec2(amount, 0.0)).r;
                float b = texture2D(inputImageTexture, uv - vec2(amount, 0.0)).b;
                gl_FragColor = vec4(r, g.g, b, g.a);
            }
        """
    }
}
