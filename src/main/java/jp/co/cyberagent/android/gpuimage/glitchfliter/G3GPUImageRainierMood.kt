/*
 * Renders an animated raindrop-ripple distortion over the input texture, using a fragment shader
 * that places one ripple per grid cell and bends texture lookups by each ring's slope. It builds
 * on GPUGlitchImageFilter: onInit looks up the iNumber and iSpeed uniform locations after the base
 * ones, and setTouch sends the stored neighbour count and speed after the base time, touch and
 * size uniforms. setNumber and setSpeed only store values, so they take effect at the next
 * setTouch call. getTime offers a clock measured from construction.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

open class G3GPUImageRainierMood(width: Int, height: Int) :
    GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    companion object {
        /**
         * The touch x sets cell density: resolution = 10·2^(-3·touchX/width), so touchX 0 gives 10
         * cells across and touchX equal to width gives 1.25. Each cell within iNumber cells of the
         * pixel adds a ring centred at a hashed point, whose radius grows from 0 to iNumber+1
         * cells as its phase t runs from 0 to 1. The ring's slope is taken by central difference
         * with h=0.001, faded by (1-t)² and averaged over the (2·iNumber+1)² cells. It then shifts
         * the sample point and adds a highlight, while intensity swings between 0.01 and 0.15
         * every 20 iTime units.
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            
            uniform sampler2D inputImageTexture;
            uniform float iTime;
            
            uniform float touchX;
            uniform float touchY;            
            #define iMouse vec2(touchX,touchY)
            
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            uniform float iSpeed;
            
            // Maximum number of cells a ripple can cross.
            uniform int iNumber;
            #define MAX_RADIUS iNumber
            
            // Set to 1 to hash twice. Slower, but less patterns.
            #define DOUBLE_HASH 0
            
            // Hash functions shamefully stolen from:
            // https://www.shadertoy.com/view/4djSRW
            #define HASHSCALE1 .1031
            #define HASHSCALE3 vec3(.1031, .1030, .0973)
            
            float hash12(vec2 p)
            {
                vec3 p3  = fract(vec3(p.xyx) * HASHSCALE1);
                p3 += dot(p3, p3.yzx + 19.19);
                return fract((p3.x + p3.y) * p3.z);
            }
            
            vec2 hash22(vec2 p)
            {
                vec3 p3 = fract(vec3(p.xyx) * HASHSCALE3);
                p3 += dot(p3, p3.yzx+19.19);
                return fract((p3.xx+p3.yz)*p3.zy);
            
            }
            
             void main()
            {
                float resolution = 10. * exp2(-3.*iMouse.x/iResolution.x);
                vec2 uv = gl_FragCoord.xy / iResolution.xy * resolution;
                vec2 p0 = floor(uv);
            
                vec2 circles = vec2(0.);
                for (int j = -MAX_RADIUS; j <= MAX_RADIUS; ++j)
                {
                    for (int i = -MAX_RADIUS; i <= MAX_RADIUS; ++i)
                    {
                        vec2 pi = p0 + vec2(i, j);
                        #if DOUBLE_HASH
                        vec2 hsh = hash22(pi);
                        #else
                        vec2 hsh = pi;
                        #endif
                        vec2 p = pi + hash22(hsh);
            
                        float t = fract(iSpeed*iTime + hash12(hsh));
                        vec2 v = p - uv;
                        float d = length(v) - (float(MAX_RADIUS) + 1.)*t;
            
                        float h = 1e-3;
                        float d1 = d - h;
                        float d2 = d + h;
                        float p1 = sin(31.*d1) * smoothstep(-0.6, -0.3, d1) * smoothstep(0., -0.3, d1);
                        float p2 = sin(31.*d2) * smoothstep(-0.6, -0.3, d2) * smoothstep(0., -0.3, d2);
                        circles += 0.5 * normalize(v) * ((p2 - p1) / (2. * h) * (1. - t) * (1. - t));
                    }
                }
                circles /= float((MAX_RADIUS*2+1)*(MAX_RADIUS*2+1));
            
                float intensity = mix(0.01, 0.15, smoothstep(0.1, 0.6, abs(fract(0.05*iTime + 0.5)*2.-1.)));
                vec3 n = vec3(circles, sqrt(1. - dot(circles, circles)));
                vec3 color = texture2D(inputImageTexture, uv/resolution - intensity*n.xy).rgb + 5.*pow(clamp(dot(n, normalize(vec3(1., 0.7, 0.5))), 0., 1.), 6.);
                gl_FragColor = vec4(color, 1.0);
            }


        """
    }

    /**
     * Sent as iNumber, the neighbour reach in cells. The default 0 scans only the pixel's own
     * cell, so each ring reaches one cell before fading, and cost grows with (2n+1)².
     */
    var mNumber = 0

    protected var iSpeedLocation: Int = 0
    protected var iNumberLocation: Int = 0

    init {
        this.width = width
        this.height = height
    }

    fun setNumber(numberCurrent: Int) {
        mNumber = numberCurrent
    }

    override fun onInit() {
        super.onInit()
        iNumberLocation = GLES20.glGetUniformLocation(program, "iNumber")
        iSpeedLocation = GLES20.glGetUniformLocation(program, "iSpeed")
    }

    /**
     * Runs super first so the shared uniforms are set before iNumber and iSpeed. Both locations
     * hold real values only after onInit.
     */
    override fun setTouch() {
        super.setTouch()
        setInteger(iNumberLocation, mNumber)
        setFloat(iSpeedLocation, mSpeed)
    }

    private var mSpeed = 0.3f
    fun setSpeed(speed: Float) {
        mSpeed = speed
    }

    private val mRippleStartTime = System.currentTimeMillis()

    /**
     * Elapsed seconds since construction times 2π·0.1, about 0.628 per second, so 10 s gives 6.28.
     * With the default speed 0.3, a ripple's phase term iSpeed·iTime wraps about every 5.3 s if
     * this value is fed to iTime.
     */
    override fun getTime(): Float {
        return (System.currentTimeMillis() - mRippleStartTime) / 1000.0f * 2.0f * 3.14159f * 0.1f
    }

}
