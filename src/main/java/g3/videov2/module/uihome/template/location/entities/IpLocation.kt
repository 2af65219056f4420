package g3.videov2.module.uihome.template.location.entities

import com.google.gson.annotations.SerializedName

/**
 * The location service's answer for an IP address.
 */
class IpLocation {
    @SerializedName("ip")
    var ip: String? = null

    @SerializedName("country_name")
    var countryName: String? = null

    @SerializedName("country_code2")
    var countryCode: String? = null
}
