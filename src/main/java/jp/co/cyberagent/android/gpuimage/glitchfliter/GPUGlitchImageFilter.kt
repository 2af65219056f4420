/*
 * Shared base for the shader glitch filters, holding the time, touch point and output size that
 * each fragment shader here reads as iTime, touchX, touchY, width and height. onInit must run
 * first to find the uniform locations, and setTouch then sends the stored values. Subclasses
 * override both and call super before adding their own uniforms. getTime is left to each subclass,
 * while setTime stores whatever value is later sent as iTime.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

abstract class GPUGlitchImageFilter(noFilterVertexShader: String, fragmentShader: String) :
    GPUImageFilter(noFilterVertexShader,fragmentShader) {

    var widthNew: Float = 0f
    var heightNew: Float = 0f
    /**
     * Initialised from widthNew while it is still 0, so the touch point is (0,0) until onInit
     * runs.
     */
    var valueTouchX: Float = widthNew
    var valueTouchY: Float = heightNew
    var mTime: Float = 0f

    // Locations of the iTime, touchX, touchY, width and height uniforms
    protected var iTimeLocation: Int = 0
    protected var touchXLocation: Int = 0
    protected var touchYLocation: Int = 0
    protected var widthLocation: Int = 0
    protected var heightLocation: Int = 0


    protected var width: Int = 0
    protected var height: Int = 0

    protected var mStartTime:Long = 0

    /**
     * Width and height come from GPURatioUtils here, replacing any values a subclass set in its
     * constructor. The touch point then defaults to half of each.
     */
    override fun onInit() {
        super.onInit()
        width = GPURatioUtils.getWidth()
        height = GPURatioUtils.getHeight()


        iTimeLocation = GLES20.glGetUniformLocation(program, "iTime")
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX")
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY")
        widthLocation = GLES20.glGetUniformLocation(program, "width")
        heightLocation = GLES20.glGetUniformLocation(program, "height")

        widthNew = (width / 2).toFloat()
        heightNew = (height / 2).toFloat()

        valueTouchX = widthNew
        valueTouchY = heightNew
    }

    override fun onInitialized() {
        super.onInitialized()

    }

    abstract fun getTime(): Float

    /**
     * Sends mTime as last stored by setTime. getTime is not called here, so iTime changes only
     * when setTime is called.
     */
    open fun setTouch() {

        setFloat(iTimeLocation,mTime)
        setFloat(touchXLocation, valueTouchX)
        setFloat(touchYLocation, valueTouchY)
        setFloat(widthLocation, width.toFloat())
        setFloat(heightLocation, height.toFloat())

    }

    fun setTime(time: Float) {
        mTime = time
    }

    fun setTouchX(floatValue: Float) {
        valueTouchX = floatValue
    }

    fun setTouchY(floatValue: Float) {
        valueTouchY = floatValue
    }
}
