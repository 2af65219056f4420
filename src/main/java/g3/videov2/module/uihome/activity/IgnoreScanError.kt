package g3.videov2.module.uihome.activity

/**
 * Error consumer that drops scan errors without logging or retrying.
 */
internal object IgnoreScanError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Scan errors are ignored.
    }
}
