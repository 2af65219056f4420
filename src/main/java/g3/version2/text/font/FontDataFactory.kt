/*
 * Fetches three kinds of remote data (a font list, a bubble model and a text template), each from
 * an API base URL and a parameter name. Each request runs on the IO scheduler and delivers its
 * result or error on the Android main thread. Every subscription is added to the caller's
 * CompositeDisposable, so disposing it cancels pending requests and drops their callbacks.
 * readDataFont then copies the font entries of a fetched response into a new list for the caller.
 */
package g3.version2.text.font

import g3.version2.text.api.StickerAndTextDataClient
import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FontDataFactory {
    fun getDataFont(
        compositeDisposable: CompositeDisposable,
        urlApi: String,
        parameterName: String,
        onDataSuccess: (FontResponseModel) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ) {

        // subscribeOn keeps the network call off the main thread, and observeOn lets the callbacks
        // touch views. For each request, exactly one callback runs, unless the request is disposed
        // first.
        compositeDisposable.add(
            StickerAndTextDataClient.getClient(urlApi)
                .getApiDataFont(parameterName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onDataSuccess(it) },
                    { onDataError(it) })
        )
    }

    fun readBubble(
        compositeDisposable: CompositeDisposable,
        urlApi: String,
        parameterName: String,
        onDataSuccess: (modelsBubble: ModelTextBubble) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ) {

        compositeDisposable.add(
            StickerAndTextDataClient.getClient(urlApi)
                .getApiDataBubble(parameterName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onDataSuccess(it) },
                    { onDataError(it) })
        )
    }

    fun readTextTemplate(
        compositeDisposable: CompositeDisposable,
        urlApi: String,
        parameterName: String,
        onDataSuccess: (response: TextTemplate) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ) {
        compositeDisposable.add(
            StickerAndTextDataClient.getClient(urlApi)
                .getApiDataTextTemplate(parameterName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onDataSuccess(it) },
                    { onDataError(it) })
        )
    }

    fun readDataFont(data: FontResponseModel, onSuccess: (arrayList: ArrayList<FontItemModel>) -> Unit){
        // A fresh list means the caller can add or remove entries without changing data.arrayFont.
        // The FontItemModel objects are still shared, so flag changes on them show in both.
        val tempList: ArrayList<FontItemModel> = ArrayList()
        tempList.addAll(data.arrayFont)
        onSuccess(tempList)
    }
}
