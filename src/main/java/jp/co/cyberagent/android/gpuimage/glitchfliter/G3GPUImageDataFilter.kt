package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

/**
 * Data moshing: blocks of the frame are copied from other places, picked by touchX (a random
 * seed, 0..999) and iTime; touchY sets how far they move (pixels) and the speed set by
 * changeSpeed how many blocks are hit.
 */
class G3GPUImageDataFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    private var speed = 0f
    private var speedLocation = 0

    /** Share of blocks that move, 0..1; reaches the shader on the next setTouch. */
    fun changeSpeed(speed: Float) {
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
                vec2 blocks = vec2(16.0, 16.0 * height / max(width, 1.0));
                vec2 b = floor(uv * blocks);
                float seed = touchX + floor(iTime * 10.0);
                float hit = step(1.0 - clamp(speed, 0.0, 1.0) * 0.5, rand(b + seed));
                vec2 move = (vec2(rand(b * 1.3 + seed), rand(b * 0.7 + seed)) - 0.5) * 2.0 * touchY / vec2(width, height);
                vec4 c = texture2D(inputImageTexture, fract(uv + move * hit));
                gl_FragColor = vec4(mix(c.rgb, c.gbr, hit * 0.3), c.a);
            }
        """
    }
}
