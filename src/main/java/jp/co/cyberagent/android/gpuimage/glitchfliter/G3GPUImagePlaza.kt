package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Plaza: the frame splits into vertical columns, each sliding up or down by up to touchY
 * pixels and changing as iTime goes on; touchX sets the number of columns.
 */
class G3GPUImagePlaza(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float columns = 4.0 + floor(touchX / max(width, 1.0) * 20.0);
                float col = floor(uv.x * columns);
                float t = floor(iTime * 8.0);
                float shift = (rand(vec2(col, t)) - 0.5) * 2.0 * touchY / height;
                gl_FragColor = texture2D(inputImageTexture, vec2(uv.x, fract(uv.y + shift)));
            }
        """
    }
}
