/*
 * Applies a moving sine-wave warp to the input texture, displacing the red and blue channels while
 * green stays put, so edges split into colour fringes. On top of GPUGlitchImageFilter it adds
 * spread, strength, speed and direction uniforms. onInit finds their locations after the base ones
 * and moves the default touch x to a tenth of the width, and setTouch sends the stored values
 * after the base uniforms. The change methods and setDirection only store values for the next
 * setTouch.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

class G3GPUImageSinwave(width: Int, height: Int) :
    GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    companion object {
        /**
         * In the isVertical==0 branch the phase y = (uv.y + iTime·iSpeed)·iVerticalSpread shifts
         * uv.x by sin(y)·iHorizontalSpread·sin(uv.x·π)·sin(iTime). The sin(uv.x·π) factor is 0 at
         * the left and right edges and 1 at the centre, so with the default 0.05 a mid-image pixel
         * moves at most 5% of the texture width. The other branch runs the wave along x and shifts
         * uv.y, and green is always read at the unshifted uv1.
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            
            uniform int isVertical;
            
            uniform sampler2D inputImageTexture;
            uniform float iTime;
            
            uniform float touchX;
            uniform float touchY;            
            #define iMouse vec2(touchX,touchY)
            
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            uniform float iVerticalSpread;
            uniform float iHorizontalSpread;
            uniform float iSpeed;

            
            void main() {
                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                float amountx = 0.0-mouse.x/iResolution.x*0.5;
                float amounty = 0.0+mouse.y/iResolution.y*1.0;
                float POWER = iHorizontalSpread;
                float VERTICAL_SPREAD = iVerticalSpread;
                float ANIM_SPEED = iSpeed;
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                vec2 uv1 = gl_FragCoord.xy / iResolution.xy;                
                
                float y = 0.;
                if (isVertical == 0) {
                    y = (uv.y + iTime * ANIM_SPEED) * VERTICAL_SPREAD;
                    uv.x += (  sin(y)  + sin(y * 0.0) * 0.2  + sin(y * 0.0) * 0.03 ) * POWER * sin(uv.x * 3.14) * sin(iTime); 
                } else {
                    y = (uv.x + iTime * ANIM_SPEED) * VERTICAL_SPREAD;
                    uv.y += (sin(y) + sin(y * 0.0) * 0.2 + sin(y * 0.0) * 0.03) * POWER * sin(uv.x * 3.14) * sin(iTime);
                }
                 
                 
                float r = texture2D(inputImageTexture, uv).r;
                float g = texture2D(inputImageTexture, uv1).g;
                float b = texture2D(inputImageTexture, uv).b;
                gl_FragColor = vec4(r,g,b,1.0);
            }
        """
    }

    /**
     * Defaults sent as iVerticalSpread (wave frequency along the phase axis), iHorizontalSpread
     * (displacement amplitude in texture units) and iSpeed (phase drift per unit of iTime).
     */
    var valueVerticalSread = 4.0f
    var valueHorizontalSread = 0.05f
    var valueSpeed = 0.4f

    init {
        this.width = width
        this.height = height
    }

    private var iVerticalSpreadLocation: Int = 0
    private var iHorizontalSpreadLocation: Int = 0
    private var iSpeedLocation: Int = 0
    private var isVerticalLocation: Int = 0
    /**
     * Elapsed milliseconds since mStartTime, scaled to about 0.628 per second. The restart happens
     * after dur is taken, so a call past 20 s still returns that long duration (over 12.57), and
     * the next call starts near zero.
     */
    override fun getTime(): Float {
        val dur = System.currentTimeMillis() - (mStartTime)
        if (dur > 20000) {
            mStartTime = System.currentTimeMillis()
        }
        return dur / 1000.0f * 2.0f * 3.14159f * 0.1f
    }

    fun changeVerticalSpread(verticalSpread:Float) {
        valueVerticalSread = verticalSpread
    }

    fun changeHorizontalSpread(value:Float) {
        valueHorizontalSread = value
    }

    fun changeSpeed(value:Float) {
        valueSpeed = value
    }

    override fun setTouch() {
        super.setTouch()
        setFloat(iVerticalSpreadLocation, valueVerticalSread)
        setFloat(iHorizontalSpreadLocation, valueHorizontalSread)
        setFloat(iSpeedLocation, valueSpeed)

        // The flag maps inversely: isVertical true sends 0, which picks the shader branch that
        // shifts uv.x along a wave running in y. False sends 1, which shifts uv.y instead.
        if (isVertical) {
            setInteger(isVerticalLocation, 0)
        } else {
            setInteger(isVerticalLocation, 1)
        }
    }

    override fun onInit() {
        super.onInit()
        // Replaces the base default touch x of half the width with a tenth of it. Here width is
        // the value the base onInit has just read.
        widthNew = (width / 10).toFloat()
        valueTouchX = widthNew

        iVerticalSpreadLocation = GLES20.glGetUniformLocation(program, "iVerticalSpread")
        iHorizontalSpreadLocation = GLES20.glGetUniformLocation(program, "iHorizontalSpread")
        iSpeedLocation = GLES20.glGetUniformLocation(program, "iSpeed")
        isVerticalLocation = GLES20.glGetUniformLocation(program, "isVertical")
    }

    private var isVertical = true
    public fun setDirection(isVertical:Boolean) {
        this.isVertical = isVertical
    }
}
