package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * 16-bit look: the frame is cut into square pixels touchX/4 wide (at least 1) and each colour
 * channel keeps 16 levels. touchY adds a horizontal jitter of that many pixels to odd rows of
 * blocks.
 */
class G3GPUImageBit16Filter(width: Int, height: Int) : G3GPUImageTouchFilter(width, height, FRAGMENT_SHADER) {
    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 res = vec2(width, height);
                float block = max(1.0, touchX / 4.0);
                vec2 pix = textureCoordinate * res;
                float row = floor(pix.y / block);
                pix.x += mod(row, 2.0) * touchY;
                vec2 cell = (floor(pix / block) + 0.5) * block / res;
                vec4 color = texture2D(inputImageTexture, cell);
                gl_FragColor = vec4(floor(color.rgb * 15.0 + 0.5) / 15.0, color.a);
            }
        """
    }
}
