package host

import android.graphics.Movie
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import pl.droidsonroids.gif.GifDrawable
import java.io.InputStream

/**
 * Stands in for the device's native GIF decoder behind android.graphics.Movie (the host has none):
 * size and length (the sum of the frame delays) read by the GifDrawable stand-in in stubs/, that is
 * Glide's StandardGifDecoder. Frames are not drawn.
 */
@Implements(Movie::class)
class GifMovie {
    private var width = 0
    private var height = 0
    private var duration = 0

    @Implementation
    fun width() = width

    @Implementation
    fun height() = height

    @Implementation
    fun duration() = duration

    @Implementation
    fun isOpaque() = false

    companion object {
        @JvmStatic
        @Implementation
        fun decodeStream(input: InputStream?): Movie? = input?.readBytes()?.let { decodeByteArray(it, 0, it.size) }

        @JvmStatic
        @Implementation
        fun decodeByteArray(data: ByteArray, offset: Int, length: Int): Movie? {
            val gif = try {
                GifDrawable(data.copyOfRange(offset, offset + length))
            } catch (e: Exception) {
                return null
            }
            gif.stop()
            val movie = ReflectionHelpers.callConstructor(Movie::class.java, ClassParameter.from(Long::class.javaPrimitiveType, 1L))
            Shadow.extract<GifMovie>(movie).apply {
                width = gif.intrinsicWidth
                height = gif.intrinsicHeight
                duration = gif.duration.toInt()
            }
            return movie
        }
    }
}
