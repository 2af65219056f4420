package g3.videov2.module.toolsvideo.utils

import io.reactivex.functions.Consumer

/**
 * The success step of a subscription: runs fSuccess, then disposes the BaseRx's subscriptions,
 * as BaseRx.observableCreate does.
 */
class BaseRxObservableCreateSuccess(private val fSuccess: (String) -> Unit, private val baseRx: BaseRx) :
    Consumer<String> {
    override fun accept(t: String) {
        fSuccess(t)
        baseRx.composite.dispose()
    }
}
