/* Stand-in for the ads manager module's FacebookID: the app's Facebook Audience Network placement ids. */
package g3.moduleadsmanager

class FacebookID {
    val listIdInterstitial = ArrayList<String>()
    val listIdNative = ArrayList<String>()
}
