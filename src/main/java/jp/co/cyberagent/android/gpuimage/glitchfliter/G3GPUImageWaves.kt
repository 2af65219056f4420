package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Waves: rows swing sideways along a sine wave of touchY pixels height; touchX shifts the wave
 * phase and iTime moves it.
 */
class G3GPUImageWaves(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float phase = touchX / 1000.0 * 6.28318 + iTime * 4.0;
                float shift = sin(uv.y * 10.0 + phase) * touchY / width;
                gl_FragColor = texture2D(inputImageTexture, vec2(fract(uv.x + shift), uv.y));
            }
        """
    }
}
