/* Stand-in for the ads library's lib.admob.MyAdMob: native ad sizes and the colours of its button. */
package lib.admob

object MyAdMob {
    const val nativeSmall = 0
    const val native180 = 1
    const val nativeLager = 2
    const val native50dp = 3
    const val nativeLagerItem = 6
    const val nativeLagerStrory = 7

    var release = true
    var colorBackgroundNative: String = ""
    var colorTextNative: String = ""

    @JvmStatic
    fun isRelease() = release
}
