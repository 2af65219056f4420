/*
 * Runs a caller-supplied emitter block on the io scheduler and delivers its values and errors on
 * the Android main thread. Each subscription goes into the shared composite, so clearing or
 * disposing composite cancels all pending work at once.
 */
package g3.videov2.module.uihome.utils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BaseRx {
    val composite = CompositeDisposable()
    fun <T : Any> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        composite.add(
            Observable.create<T> { emitter -> onSubscribe(emitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        onSuccess(it)
                    }, {
                        onError(it)
                    }
                )
        )
    }
}
