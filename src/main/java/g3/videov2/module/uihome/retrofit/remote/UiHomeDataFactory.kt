/*
 * Fetches UI home and sticker catalogue data through UiHomeAppDataClient on an IO thread. Results
 * go to the caller's callbacks on the main thread, and subscriptions are added to the caller's
 * CompositeDisposable. The read methods copy a response's list into an ArrayList. Each one steps
 * its own reload counter in Hawk, which wraps to 0 past its maximum, and then hands the list on.
 */
package g3.videov2.module.uihome.retrofit.remote

import android.util.Log

import com.orhanobut.hawk.Hawk

import g3.videov2.module.uihome.entities.ItemStickerHomeModel
import g3.videov2.module.uihome.entities.StickerHomeModel
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import g3.videov2.module.uihome.retrofit.api.DiscoverAppDataClient.HAWK_DISCOVER_APP_RELOAD
import g3.videov2.module.uihome.retrofit.api.DiscoverAppDataClient.MAX_DISCOVER_APP_RELOAD
import g3.videov2.module.uihome.retrofit.api.UiHomeAppDataClient
import g3.videov2.module.uihome.retrofit.api.UiHomeAppDataClient.HAWK_UI_HOME_APP_RELOAD
import g3.videov2.module.uihome.retrofit.api.UiHomeAppDataClient.MAX_UI_HOME_APP_RELOAD

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UiHomeDataFactory {

    /**
     * A new client is built per call. parameterName is used as the request URL, resolved against
     * urlApi.
     */
    fun getDataUiHomeApp(
            compositeDisposable: CompositeDisposable,
            urlApi : String,
            parameterName: String,
            onDataSuccess: ((UIHomeResponseModel) -> Unit),
            onDataError: ((Throwable) -> Unit)
    ) {
        compositeDisposable.add(UiHomeAppDataClient.getClient(urlApi).getApiDataUiHomeApp(parameterName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(  { data: UIHomeResponseModel ->
                        onDataSuccess.invoke(data)
                }, { throwable: Throwable ->
                        onDataError.invoke(throwable)
                }))
    }

    /**
     * The sticker catalogue is requested through the UI home client's getSticker, not through
     * DiscoverAppDataClient.
     */
    fun getDataDiscoverGif(
            compositeDisposable: CompositeDisposable,
            urlApi: String,
            parameterName: String,
            onDataSuccess: ((StickerHomeModel) -> Unit),
            onDataError: ((Throwable) -> Unit)
    ) {
        compositeDisposable.add(UiHomeAppDataClient.getClient(urlApi).getSticker(parameterName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(  { data: StickerHomeModel ->
                    onDataSuccess.invoke(data)
                }, { throwable: Throwable ->
                    onDataError.invoke(throwable)
                }))
    }

    /**
     * Stored values run 0..MAX_UI_HOME_APP_RELOAD: with a max of 20, a stored 20 becomes 0. If an
     * exception occurs, it is only logged and onSuccess is skipped.
     */
    fun readDataUiHomeApp(data: UIHomeResponseModel, onSuccess: ((ArrayList<UIHomeDataModel>) -> Unit)) {
        try {
            val list = ArrayList<UIHomeDataModel>()
            list.addAll(data.listUIHome)
            val count = (Hawk.get(HAWK_UI_HOME_APP_RELOAD,0) as Number).toInt() +1
            if(count > MAX_UI_HOME_APP_RELOAD){
                Hawk.put(HAWK_UI_HOME_APP_RELOAD,0)
            } else {
                Hawk.put(HAWK_UI_HOME_APP_RELOAD,count)
            }
            onSuccess.invoke(list)
        } catch (e: Exception) {
            Log.e("TAG", " Exception " + e)
        }
    }

    /**
     * A null sticker list yields an empty list, not an error. The counter uses the discover key
     * and maximum imported from DiscoverAppDataClient.
     */
    fun readDataDiscoverGifHomeApp(data: StickerHomeModel, onSuccess: ((ArrayList<ItemStickerHomeModel>) -> Unit)) {
        try {
            val list = ArrayList<ItemStickerHomeModel>()
            data.list?.let {
                list.addAll(it)
            }
            val count = (Hawk.get(HAWK_DISCOVER_APP_RELOAD,0) as Number).toInt() +1
            if(count > MAX_DISCOVER_APP_RELOAD){
                Hawk.put(HAWK_DISCOVER_APP_RELOAD,0)
            } else {
                Hawk.put(HAWK_DISCOVER_APP_RELOAD,count)
            }
            onSuccess.invoke(list)
        } catch (e: Exception) {
            Log.e("TAG", " Exception " + e)
        }
    }
}
