/*
 * Runs the producer lambda on the IO scheduler and delivers emitted values to onSuccess on the
 * Android main thread, tracking each subscription in the shared composite. Disposing composite
 * cancels every pending subscription started from this instance.
 */
package g3.gifphoto.view.apputils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ModuleListPhotoBaseRxUtil {
    val composite = CompositeDisposable()

    fun <T> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (result: T) -> Unit,
        onError: (e: Throwable) -> Unit
    ) {
        var disposable: Disposable? = null
        disposable = Observable.create<T> { onSubscribe(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
                // Removing this subscription disposes it alone; other subscriptions keep running.
                disposable?.let { d -> composite.remove(d) }
            }, {
                // After an error the subscription stays in composite until composite is cleared or
                // disposed.
                onError(it)
            })
        composite.add(disposable)
    }
}
