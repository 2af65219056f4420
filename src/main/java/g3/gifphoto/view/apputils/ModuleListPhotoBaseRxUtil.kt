package g3.gifphoto.view.apputils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ModuleListPhotoBaseRxUtil {
    val composite = CompositeDisposable()

    fun <T> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (result: T) -> Unit,
        onError: (e: Throwable) -> Unit
    ) {
        // Work runs on an io thread; the callbacks arrive on the main thread.
        composite.add(Observable.create<T> { onSubscribe(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
                // Disposing the composite cancels every other subscription, and anything added
                // later is disposed at once.
                composite.dispose()
            }, {
                onError(it)
            }))
    }
}
