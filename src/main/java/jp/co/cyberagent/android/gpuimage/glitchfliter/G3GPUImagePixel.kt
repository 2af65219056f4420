/*
 * Draws the image as a grid of single-colour cells, like a magnified screen, with the cell size
 * taken from the touch position and the output alpha set by changeAlpha. Alpha reaches the shader
 * in setTouch, after the base class's setTouch has run.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

class G3GPUImagePixel(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    /**
     * The shader declares no iTime uniform, so time does not enter its colour calculation.
     */
    override fun getTime(): Float = -1f

    protected var alpha = 1.0f
    protected var alphaLocation: Int = 0


    init {
        this.width = width
        this.height = height
    }

    /**
     * This only stores the value; the shader receives it on the next setTouch call.
     */
    fun changeAlpha(alphaCurrent: Float) {
        alpha = alphaCurrent
    }


    override fun onInit() {
        super.onInit()
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha")
    }

    override fun setTouch() {
        super.setTouch()
        setFloat(alphaLocation, alpha)
    }


    companion object {

        /**
         * Each cell is amountx pixels wide and three times as tall, and odd columns sit half a
         * cell lower. Each column keeps one channel, cycling blue, green, red. The outer tenth of
         * each cell on every side is black. With mouse.x at half the width, amountx is 50, which
         * gives cells of 50 by 150 pixels.
         */
        const val FRAGMENT_SHADER = """
            precision highp float;
            
            uniform sampler2D inputImageTexture;
            uniform float alpha;
            uniform float touchX;
            uniform float touchY;
            
            #define iMouse vec2(touchX,touchY)
            
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            void main() {
                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                float amountx = 0.0+mouse.x/iResolution.x*100.0;
                float amounty = 0.0+mouse.y/iResolution.y*1.0;
                vec2 cor;
                cor.x =  gl_FragCoord.x/amountx;
                cor.y = (gl_FragCoord.y+amountx*1.5*mod(floor(cor.x),2.0))/(amountx*3.0);
                vec2 ico = floor( cor );
                vec2 fco = fract( cor );
                vec3 pix = step( 1.5, mod( vec3(0.0,1.0,2.0) + ico.x, 3.0 ) );
                vec3 ima = texture2D( inputImageTexture,amountx*ico*vec2(1.0,3.0)/iResolution.xy ).xyz;
                vec3 col = pix*dot( pix, ima );
                col *= step( abs(fco.x-0.5), 0.4 );
                col *= step( abs(fco.y-0.5), 0.4 );
                col *= 1.2;
                gl_FragColor = vec4( col, alpha );
            }
        """
    }

}
