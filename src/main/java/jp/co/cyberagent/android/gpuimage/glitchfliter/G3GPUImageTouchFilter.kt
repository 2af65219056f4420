package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

/**
 * Base of the glitch filters driven by setTouch(x, y[, time]). The values go to the shader as
 * they are (pixels of the frame; time as the caller's animation value), together with the frame
 * size, which onInit takes from GPURatioUtils (the constructor size holds until then).
 * Uniforms: touchX, touchY, iTime, width, height.
 */
abstract class G3GPUImageTouchFilter(protected var width: Int, protected var height: Int, fragmentShader: String) :
    GPUImageFilter(NO_FILTER_VERTEX_SHADER, fragmentShader) {

    private var touchXLocation = 0
    private var touchYLocation = 0
    private var iTimeLocation = 0
    private var widthLocation = 0
    private var heightLocation = 0

    override fun onInit() {
        super.onInit()
        width = GPURatioUtils.width
        height = GPURatioUtils.height
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX")
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY")
        iTimeLocation = GLES20.glGetUniformLocation(program, "iTime")
        widthLocation = GLES20.glGetUniformLocation(program, "width")
        heightLocation = GLES20.glGetUniformLocation(program, "height")
    }

    fun setTouch(touchX: Float, touchY: Float) {
        setTouch(touchX, touchY, 0f)
    }

    fun setTouch(touchX: Float, touchY: Float, time: Float) {
        setFloat(touchXLocation, touchX)
        setFloat(touchYLocation, touchY)
        setFloat(iTimeLocation, time)
        setFloat(widthLocation, width.toFloat())
        setFloat(heightLocation, height.toFloat())
    }

    companion object {
        /** Uniform declarations shared by the shaders of these filters. */
        const val HEADER = """
            precision highp float;
            uniform sampler2D inputImageTexture;
            varying vec2 textureCoordinate;
            uniform float touchX;
            uniform float touchY;
            uniform float iTime;
            uniform float width;
            uniform float height;
            float rand(vec2 co) {
                return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
            }
        """
    }
}
