package g3.videov2.module.toolsvideo.utils

import io.reactivex.functions.Consumer

/**
 * The error step of a subscription.
 */
class BaseRxObservableCreateError(private val fError: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        fError(t)
    }
}
