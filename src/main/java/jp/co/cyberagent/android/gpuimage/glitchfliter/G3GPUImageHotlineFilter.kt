package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Hotline: neon scan lines. Thin horizontal lines run through the frame at a spacing set by
 * iTime (the intensity); on them the picture shifts sideways by touchX pixels and glows pink
 * and cyan.
 */
class G3GPUImageHotlineFilter(width: Int, height: Int) : G3GPUImageTouchFilter(width, height, FRAGMENT_SHADER) {
    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float lines = 20.0 + 40.0 * iTime;
                float wave = sin(uv.y * lines * 3.14159 + iTime * 10.0);
                float onLine = step(0.8, wave);
                vec2 p = vec2(fract(uv.x + onLine * touchX / width), uv.y + touchY / height);
                vec4 c = texture2D(inputImageTexture, p);
                vec3 glow = mix(vec3(1.0, 0.1, 0.6), vec3(0.1, 0.9, 1.0), step(0.0, sin(uv.y * lines)));
                gl_FragColor = vec4(mix(c.rgb, c.rgb + glow * 0.5, onLine), c.a);
            }
        """
    }
}
