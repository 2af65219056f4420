package g3.videov2.module.toolsvideo.utils

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * The body of an Observable.create, given as a lambda.
 */
class BaseRxObservableCreateSubscribe(private val fSubscribe: (ObservableEmitter<String>) -> Unit) :
    ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        fSubscribe(emitter)
    }
}
