package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Lens: barrel distortion around the centre whose strength grows with touchX (pixels; 1 is
 * almost none, half the width is strong), with the colour fringe of a cheap lens at the edges.
 */
class G3GPUImageLensFilter(width: Int, height: Int) : G3GPUImageTouchFilter(width, height, FRAGMENT_SHADER) {
    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            vec2 distort(vec2 uv, float k) {
                vec2 d = uv - 0.5;
                float r2 = dot(d, d);
                return 0.5 + d * (1.0 + k * r2);
            }
            void main() {
                float k = touchX / width;
                vec2 uv = textureCoordinate;
                float r = texture2D(inputImageTexture, distort(uv, k * 1.05)).r;
                vec4 g = texture2D(inputImageTexture, distort(uv, k));
                float b = texture2D(inputImageTexture, distort(uv, k * 0.95)).b;
                gl_FragColor = vec4(r, g.g, b, g.a);
            }
        """
    }
}
