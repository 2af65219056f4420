/* Stand-in for the ads library's lib.admob.IdAdsModel: one ad unit id with its eCPM tier. */
package lib.admob

class IdAdsModel {
    var idAds: String = ""
    var typeECPM: String = ""
    var timeDelayForLoad: Int = 0

    override fun toString() = "IdAdsModel(idAds=$idAds, typeECPM=$typeECPM, timeDelayForLoad=$timeDelayForLoad)"
}
