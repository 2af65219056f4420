package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Fall: the part of the frame above the line touchY (pixels from the bottom) slides down by the
 * distance between that line and the top, wrapping around, with a colour-split tear at the line.
 * touchY = height leaves the frame as it is. touchX shifts the fallen part sideways.
 */
class G3GPUImageFallFilter(width: Int, height: Int) : G3GPUImageTouchFilter(width, height, FRAGMENT_SHADER) {
    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float y = uv.y * height;
                if (y > touchY) {
                    float fall = (height - touchY) / height;
                    vec2 p = vec2(fract(uv.x + touchX / width), fract(uv.y + fall));
                    float tear = 1.0 - smoothstep(0.0, 12.0, y - touchY);
                    float split = tear * 8.0 / width;
                    vec4 c = texture2D(inputImageTexture, p);
                    c.r = texture2D(inputImageTexture, p + vec2(split, 0.0)).r;
                    c.b = texture2D(inputImageTexture, p - vec2(split, 0.0)).b;
                    gl_FragColor = c;
                } else {
                    gl_FragColor = texture2D(inputImageTexture, uv);
                }
            }
        """
    }
}
