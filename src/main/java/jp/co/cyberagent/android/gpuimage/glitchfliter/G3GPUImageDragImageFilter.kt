package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Drag: from the column touchX (pixels) to the right, the picture is smeared sideways, each
 * row by a random length of up to touchY pixels that changes with iTime.
 */
class G3GPUImageDragImageFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float x = uv.x * width;
                vec2 p = uv;
                if (x > touchX) {
                    float row = floor(uv.y * height / 4.0);
                    float len = rand(vec2(row, floor(iTime * 10.0))) * touchY;
                    p.x = max(touchX, x - len) / width;
                }
                gl_FragColor = texture2D(inputImageTexture, p);
            }
        """
    }
}
