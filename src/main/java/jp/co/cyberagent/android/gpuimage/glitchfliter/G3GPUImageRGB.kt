/*
 * Splits the image's colours: green is sampled in place, while red and blue are sampled at
 * opposite offsets that follow the touch position, and alpha is fixed at 1. onInit takes the size
 * from GPURatioUtils and stores the centre. setTouch, which needs onInit to have run first, turns
 * a touch offset from that centre into uniforms. The touch values and centres are companion-object
 * state shared by every instance.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

class G3GPUImageRGB(private var width: Int, private var height: Int) : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var touchXLocation: Int = 0
    private var touchYLocation: Int = 0
    private var widthLocation: Int = 0
    private var heightLocation: Int = 0


    /**
     * This resets the shared companion values, and that affects every instance.
     */
    init {
        valueTouchX = 1.0f
        valueTouchY = 1.0f
    }

    public override fun onInit() {
        super.onInit()
        width = GPURatioUtils.width
        height = GPURatioUtils.height
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX")
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY")
        widthLocation = GLES20.glGetUniformLocation(program, "width")
        heightLocation = GLES20.glGetUniformLocation(program, "height")

        centerWidth = (width / 2).toFloat()
        centerHeight = (height / 2).toFloat()
    }

    public override fun onInitialized() {
        super.onInitialized()
    }

    /**
     * The offsets are measured from the centre. At touch (0, 0) the shader gets the centre, so
     * amountx is -0.5 and amounty is 0.5. The fixed ±0.05 shifts then cancel, so red and blue line
     * up with green. At touchX = centerWidth, amountx is -1, so red moves 0.05 of the width left
     * and blue moves 0.05 right.
     */
    fun setTouch(touchX: Float, touchY: Float) {
        valueTouchX = centerWidth + touchX
        valueTouchY = centerHeight + touchY
        setFloat(touchXLocation, valueTouchX)
        setFloat(touchYLocation, valueTouchY)
        setFloat(widthLocation, width.toFloat())
        setFloat(heightLocation, height.toFloat())
    }

    companion object {
        const val FRAGMENT_SHADER = """
            precision mediump float;
                uniform sampler2D inputImageTexture;
                uniform float touchX;
                uniform float touchY;
                #define iMouse vec2(touchX,touchY)
                uniform float width;
                uniform float height;
                #define iResolution vec2(width,height)

                void main() {
                    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                    float amountx = 0.0-mouse.x/iResolution.x*1.0;
                    float amounty = 0.0+mouse.y/iResolution.y*1.0;
                    vec2 uv = gl_FragCoord.xy / iResolution.xy;
                    vec3 col;
                    col.r = texture2D( inputImageTexture, vec2((uv.x+amountx/10.)+0.05, (uv.y+amounty/10.)-0.05) ).r;
                    col.g = texture2D( inputImageTexture, uv ).g;
                    col.b = texture2D( inputImageTexture, vec2((uv.x-amountx/10.)-0.05, (uv.y-amounty/10.)+0.05) ).b;
                    gl_FragColor = vec4(col,1.0);
            }
        """


        private var valueTouchX: Float = 0.toFloat()
        private var valueTouchY: Float = 0.toFloat()
        var centerWidth: Float = 0.toFloat()
        var centerHeight: Float = 0.toFloat()
    }
}
