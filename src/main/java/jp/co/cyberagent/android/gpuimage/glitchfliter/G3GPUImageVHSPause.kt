package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

/**
 * VHS pause: the picture jitters, a band of noise rolls through it and the bottom rows tear,
 * faster with a higher speed (setSpeed); touchY sets how far the rows jitter (pixels).
 */
class G3GPUImageVHSPause(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    private var speed = 0f
    private var speedLocation = 0

    /** Speed of the rolling band and the jitter; reaches the shader on the next setTouch. */
    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    override fun onInit() {
        super.onInit()
        speedLocation = GLES20.glGetUniformLocation(program, "speed")
    }

    override fun setTouch() {
        super.setTouch()
        setFloat(speedLocation, speed)
    }

    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            uniform float speed;
            void main() {
                vec2 uv = textureCoordinate;
                float t = iTime * max(speed, 1.0) * 0.2;
                float jitter = (rand(vec2(floor(uv.y * height / 2.0), floor(t * 30.0))) - 0.5) * 2.0 * touchY / width;
                float bandPos = fract(t);
                float band = 1.0 - smoothstep(0.0, 0.03, abs(uv.y - bandPos));
                float tear = step(uv.y, 0.06) * sin(uv.y * 200.0 + t * 20.0) * 0.02;
                vec2 p = vec2(fract(uv.x + jitter + tear + band * 0.02), uv.y);
                vec4 c = texture2D(inputImageTexture, p);
                float noise = rand(uv * height + t);
                gl_FragColor = vec4(mix(c.rgb, vec3(noise), band * 0.7), c.a);
            }
        """
    }
}
