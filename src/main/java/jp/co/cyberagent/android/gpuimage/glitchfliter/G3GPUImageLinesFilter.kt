/*
 * Draws a glitch effect in which some horizontal rows of the image are cut into bands that shift
 * alternately left and right, and the red channel is sampled a little to the side of the other
 * channels. onInit replaces the constructor size with the GPURatioUtils size, looks up the
 * uniforms and stores the image centre. setTouch then turns a touch offset from that centre, plus
 * a time value, into uniform values, so it must run after onInit. The touch values and centres are
 * kept in the companion object, so every instance shares them.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20
import android.util.Log

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

class G3GPUImageLinesFilter(private var width: Int, private var height: Int) : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    /**
     * The time last passed to setTouch. In the shader it multiplies the tan argument through
     * sin(iTime/5.), so changing it changes which rows are shifted.
     */
    private var valueItime: Float = 0.toFloat()


    private var iTimeLocation: Int = 0

    private var touchXLocation: Int = 0
    private var touchYLocation: Int = 0
    private var widthLocation: Int = 0
    private var heightLocation: Int = 0


    /**
     * These values belong to the shared companion object, so building a new instance also resets
     * the touch values that every other instance sees.
     */
    init {
        valueTouchX = 1.0f
        valueTouchY = 1.0f
    }

    override fun onInit() {
        super.onInit()
        width = GPURatioUtils.width
        height = GPURatioUtils.height
        iTimeLocation = GLES20.glGetUniformLocation(program, "iTime")
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX")
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY")
        widthLocation = GLES20.glGetUniformLocation(program, "width")
        heightLocation = GLES20.glGetUniformLocation(program, "height")

        // The halving is done on integers, so a width of 1081 gives a centre of 540.
        centerWidth = (width / 2).toFloat()
        centerHeight = (height / 2).toFloat()
    }

    /**
     * touchX and touchY are offsets from the centre. With width 1080 and touchX 0, the shader gets
     * 540, so amountx is 0.5: shifted bands move by 0.05 of the width and red is sampled 0.02
     * further right. If the sum is exactly 0, the shader uses the full resolution instead, as if
     * the touch were at the far corner.
     */
    fun setTouch(touchX: Float, touchY: Float, time: Float) {
        valueItime = time
        Log.d("TTTTT", "setTouch: valueItime = " + valueItime + " ")
        valueTouchX = centerWidth + touchX
        valueTouchY = centerHeight + touchY
        setFloat(iTimeLocation, valueItime)
        setFloat(touchXLocation, valueTouchX)
        setFloat(touchYLocation, valueTouchY)
        setFloat(widthLocation, width.toFloat())
        setFloat(heightLocation, height.toFloat())
    }

    companion object {
        const val FRAGMENT_SHADER = """
            precision highp float;
            
            uniform sampler2D inputImageTexture;
            uniform float iTime;
            uniform float touchX;
            uniform float touchY;
            #define iMouse vec2(touchX,touchY)
            
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            void main(){
                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                float amountx = 0.0+mouse.x/iResolution.x*1.;
                float amounty = 0.0+mouse.y/iResolution.y*1.;
                vec4 fg = vec4(0.08, 0.07, 0.08, 1.0);
                vec4 bg = vec4(0.5, 0.14, 0.1, 1.0);
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                float t1 = fract(amounty);
                
                if(sin(1.0 + t1 * 3.0 + tan(gl_FragCoord.y * (amounty*0.4*sin(iTime/5.))) - sqrt(gl_FragCoord.y * t1)) >= 0.7){
                    float y = uv.y * 12.0;
                    if(y - floor(y) >= 0.5){
                        uv.x += amountx*0.1;
                    } else {
                        uv.x -= amountx*0.1;
                    }
                }
                
                gl_FragColor.r = texture2D(inputImageTexture, uv+vec2(amountx*0.04,0.0)).r;
                gl_FragColor.gba = texture2D(inputImageTexture, uv).gba;
            }
        """

        private var valueTouchX: Float = 0.toFloat()
        private var valueTouchY: Float = 0.toFloat()
        var centerWidth: Float = 0.toFloat()
        var centerHeight: Float = 0.toFloat()
    }


}
