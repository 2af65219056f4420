/* Stand-in for the ads library's lib.admob.AdsAdMobUtils: a one-shot timer on the main thread. */
package lib.admob

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object AdsAdMobUtils {
    /** Runs [onEnd] on the main thread after [timeMs] milliseconds, unless disposed first. */
    @JvmStatic
    fun startTimer(timeMs: Int, onEnd: () -> Unit): Disposable =
        Observable.timer(timeMs.toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onEnd() }
}
