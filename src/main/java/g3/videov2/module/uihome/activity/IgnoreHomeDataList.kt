/*
 * Callback for the home data list that discards whatever list it receives.
 */
package g3.videov2.module.uihome.activity

import g3.videov2.module.uihome.entities.UIHomeDataModel

private object IgnoreHomeDataList : (ArrayList<UIHomeDataModel>) -> Unit {
    override fun invoke(dataUIHomeApps: ArrayList<UIHomeDataModel>) {
        // The loaded data is ignored.
    }
}
