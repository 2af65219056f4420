/*
 * Collects Rx subscriptions so onDestroy can dispose them all at once.
 */
package g3.module.cropmagic.utils

import io.reactivex.disposables.CompositeDisposable

class BaseRx {
    val composite = CompositeDisposable()

    fun onDestroy() {
        composite.dispose()
    }
}
