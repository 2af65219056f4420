package g3.videov2.module.uihome.activity

/**
 * Error handler that drops the throwable without logging or rethrowing it.
 */
private object IgnoreApiError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Errors from the API call are ignored.
    }
}
