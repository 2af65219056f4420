package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Classic digital glitch: the frame is cut into horizontal bands whose heights and offsets change
 * with iTime; each band moves sideways by up to touchX pixels, and red and blue split apart by a
 * quarter of that.
 */
class G3GPUImageGlitchFilter(width: Int, height: Int) : G3GPUImageTouchFilter(width, height, FRAGMENT_SHADER) {
    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float t = floor(iTime * 10.0);
                float band = floor(uv.y * (8.0 + 24.0 * rand(vec2(t, 1.0))));
                float r = rand(vec2(band, t));
                float offset = r > 0.6 ? (rand(vec2(t, band)) - 0.5) * 2.0 * touchX / width : 0.0;
                vec2 p = vec2(fract(uv.x + offset), uv.y + touchY / height);
                float split = touchX * 0.25 / width;
                vec4 c = texture2D(inputImageTexture, p);
                c.r = texture2D(inputImageTexture, p + vec2(split, 0.0)).r;
                c.b = texture2D(inputImageTexture, p - vec2(split, 0.0)).b;
                gl_FragColor = c;
            }
        """
    }
}
