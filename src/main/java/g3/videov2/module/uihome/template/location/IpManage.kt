package g3.videov2.module.uihome.template.location

import g3.videov2.module.uihome.utils.Constants
import lib.managerstorage.ManagerStorage
import lib.managerstorage.OnGetStringFromUrlListener
import org.json.JSONObject

/**
 * Finds the country of this device's public IP: first the IP itself (BASE_URL_IP_INFO answers it
 * as plain text), then its location (BASE_URL_LOCATION?ip=..., a JSON object whose
 * "country_code2" is the ISO country code).
 */
class IpManage {
    fun getLocationIp(onSuccess: (countryCode: String) -> Unit, onFail: () -> Unit) {
        ManagerStorage.getStringFromUrl(null, Constants.BASE_URL_IP_INFO, object : OnGetStringFromUrlListener {
            override fun OnSuccessListener(json: String) {
                val ip = json.trim()
                ManagerStorage.getStringFromUrl(null, Constants.BASE_URL_LOCATION + "?ip=" + ip, object : OnGetStringFromUrlListener {
                    override fun OnSuccessListener(json: String) {
                        val countryCode = try {
                            JSONObject(json).optString("country_code2")
                        } catch (e: Exception) {
                            ""
                        }
                        if (countryCode.isNotEmpty()) onSuccess(countryCode) else onFail()
                    }

                    override fun OnFailListener() {
                        onFail()
                    }
                })
            }

            override fun OnFailListener() {
                onFail()
            }
        })
    }
}
