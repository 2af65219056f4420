/*
 * Runs an emitter body on the io scheduler and hands its items and errors to the main thread,
 * keeping every subscription in one shared CompositeDisposable.
 */
package g3.videov2.module.selectvideo.utils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BaseRx {
    /**
     * Public, so an owner can dispose it to stop pending work.
     */
    val composite = CompositeDisposable()

    fun <T: Any> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (T) -> Unit,
        onError: (t: Throwable) -> Unit
    ) {
        val subscribe =
            Observable.create<T> { onSubscribe(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The first item clears the composite, which disposes this and any other
                    // pending subscription, so later items are not delivered.
                    onSuccess(it)
                    // Clearing keeps the composite usable,
                    // so this instance's subsequent subscriptions still run.
                    composite.clear()
                }) {
                    onError(it)
                }
        composite.add(subscribe)
    }

}
