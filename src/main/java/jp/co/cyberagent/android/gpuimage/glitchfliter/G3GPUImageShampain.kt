/*
 * Samples the frame through a grid of bubbles that scrolls along y over time. Each cell gets a
 * pseudo-random centre and radius from rand. Pixels inside a bubble sample an offset point and are
 * brightened a little.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Shampain: champagne bubbles rise through the frame and bend the picture behind them; touchX
 * (the speed) sets how fast they rise as iTime goes on.
 */
class G3GPUImageShampain(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float = mTime

    companion object {
        /**
         * At 1080x1920 the grid is 12 by about 21.3 cells. With touchX 384, rise is iTime times
         * 0.4, so at iTime 5 it is 2.0. The radius spans 0.1 to 0.25 of a cell, and inside fades
         * from 1 to 0 between 0.8 of the radius and the radius.
         */
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                vec2 res = vec2(width, height);
                vec2 grid = vec2(12.0, 12.0 * height / max(width, 1.0));
                float rise = iTime * (0.2 + touchX / max(height, 1.0));
                vec2 cellPos = vec2(uv.x, uv.y - rise) * grid;
                vec2 cell = floor(cellPos);
                vec2 centre = vec2(rand(cell), rand(cell + 7.0)) * 0.6 + 0.2;
                vec2 d = fract(cellPos) - centre;
                float radius = 0.1 + 0.15 * rand(cell + 3.0);
                float inside = 1.0 - smoothstep(radius * 0.8, radius, length(d));
                vec2 p = uv - d / grid * inside * 0.5;
                vec4 c = texture2D(inputImageTexture, p);
                gl_FragColor = vec4(c.rgb + inside * 0.15, c.a);
            }
        """
    }
}
