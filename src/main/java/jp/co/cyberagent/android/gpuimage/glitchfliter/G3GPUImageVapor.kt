package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Vapor: vaporwave colours (pink highlights, cyan shadows), soft scan lines and a gentle sideways
 * wave whose size follows touchX (the speed).
 */
class G3GPUImageVapor(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                uv.x += sin(uv.y * 20.0 + iTime * 5.0) * touchX / width * 0.05;
                vec4 c = texture2D(inputImageTexture, uv);
                float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));
                vec3 tint = mix(vec3(0.1, 0.8, 0.9), vec3(1.0, 0.4, 0.8), l);
                vec3 color = mix(c.rgb, tint * (0.5 + l), 0.5);
                color *= 0.9 + 0.1 * sin(uv.y * height * 1.5);
                gl_FragColor = vec4(color, c.a);
            }
        """
    }
}
