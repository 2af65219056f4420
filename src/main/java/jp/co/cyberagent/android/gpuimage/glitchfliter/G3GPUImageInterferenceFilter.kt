package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * TV interference: rows wobble sideways by up to touchX pixels along a sine wave whose row
 * spacing follows touchY, a noise band rolls down the frame with iTime, and the channels split
 * a little.
 */
class G3GPUImageInterferenceFilter(width: Int, height: Int) : G3GPUImageTouchFilter(width, height, FRAGMENT_SHADER) {
    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                float freq = 2.0 + touchY / max(height, 1.0) * 60.0;
                float wobble = sin(uv.y * freq * 6.28318 + iTime * 12.0) * touchX / width;
                float bandPos = fract(iTime * 2.0);
                float band = 1.0 - smoothstep(0.0, 0.05, abs(uv.y - bandPos));
                vec2 p = vec2(fract(uv.x + wobble + band * 0.03), uv.y);
                vec4 c = texture2D(inputImageTexture, p);
                c.r = texture2D(inputImageTexture, p + vec2(0.004, 0.0)).r;
                float noise = rand(vec2(uv.y * height, iTime)) * band;
                gl_FragColor = vec4(mix(c.rgb, vec3(noise), band * 0.5), c.a);
            }
        """
    }
}
