package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Clones: two ghost copies of the frame, shifted left and right by touchX pixels (red and blue
 * tinted), tremble up and down as iTime (the trembling value) changes.
 */
class G3GPUImageClonesFilter(width: Int, height: Int) : G3GPUImageTouchFilter(width, height, FRAGMENT_SHADER) {
    companion object {
        const val FRAGMENT_SHADER = G3GPUImageTouchFilter.HEADER + """
            void main() {
                vec2 uv = textureCoordinate;
                vec2 shift = vec2(touchX / width, (touchY + sin(iTime * 6.0) * 4.0) / height);
                vec4 base = texture2D(inputImageTexture, uv);
                vec4 left = texture2D(inputImageTexture, uv - shift);
                vec4 right = texture2D(inputImageTexture, uv + vec2(shift.x, -shift.y));
                vec3 color = base.rgb * 0.6 + vec3(left.r, 0.0, 0.0) * 0.4 + vec3(0.0, right.g * 0.2, right.b) * 0.4;
                gl_FragColor = vec4(color, base.a);
            }
        """
    }
}
