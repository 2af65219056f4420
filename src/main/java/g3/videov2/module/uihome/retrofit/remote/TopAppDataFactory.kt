/*
 * Fetches top-app data and IP location through TopAppDataClient on an IO thread. Results reach the
 * caller's callbacks on the Android main thread. Subscriptions go into the caller's
 * CompositeDisposable, so the caller decides when to cancel them. readDataTopApp copies a
 * response's app list and steps a reload counter kept in Hawk.
 */
package g3.videov2.module.uihome.retrofit.remote

import android.util.Log

import com.orhanobut.hawk.Hawk

import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.TopAppResponseModel
import g3.videov2.module.uihome.retrofit.api.TopAppDataClient
import g3.videov2.module.uihome.template.location.entities.IpLocation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class TopAppDataFactory {

    /**
     * A new client is built per call for urlApi, and parameterName is passed on as the request
     * path.
     */
    fun getDataTopApp(
            compositeDisposable: CompositeDisposable,
            urlApi: String,
            parameterName: String,
            onDataSuccess: ((TopAppResponseModel) -> Unit),
            onDataError: ((Throwable) -> Unit)
    ) {
        compositeDisposable.add(TopAppDataClient.getClient(urlApi).getApiDataTopApp(parameterName)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(  { data: TopAppResponseModel ->
                       onDataSuccess.invoke(data)
               }, { throwable: Throwable ->
                       onDataError.invoke(throwable)
               }))
    }

    fun getLocationIp(
            compositeDisposable: CompositeDisposable,
            urlApi: String,
            parameterName: String,
            onDataSuccess: ((IpLocation) -> Unit),
            onDataError: ((Throwable) -> Unit)
    ) {
        compositeDisposable.add(TopAppDataClient.getClient(urlApi).getApiLocation(parameterName)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(  { data: IpLocation ->
                       onDataSuccess.invoke(data)
               }, { throwable: Throwable ->
                       onDataError.invoke(throwable)
               }))
    }


    /**
     * The counter is stored in 0..20. A stored 20 gives 21, which is greater than 20, so it is
     * written back as 0. Any exception, such as a null list, is only logged, and then onSuccess is
     * not called.
     */
    fun readDataTopApp(data: TopAppResponseModel, onSuccess: ((ArrayList<TopAppDataModel>) -> Unit)) {
        try {
            val list = ArrayList<TopAppDataModel>()
            list.addAll(data.listApp)
            // The stored value is cast to Number before toInt, so the count is read as an Int
            // whatever numeric type Hawk hands back.
            val count = (Hawk.get("HAWK_TOP_APP_RELOAD",0) as Number).toInt() +1
            if(count > 20){
                Hawk.put("HAWK_TOP_APP_RELOAD",0)
            } else {
                Hawk.put("HAWK_TOP_APP_RELOAD",count)
            }
            onSuccess.invoke(list)
        } catch (e: Exception) {
            Log.e("TAG", " Exception " + e)
        }
    }
}
