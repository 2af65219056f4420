/*
 * Wraps a Play Billing client for one subscription product. init connects and reads the owned
 * subscriptions, querySkuDetailsAsync caches the product details, and launchBilling opens the
 * purchase flow from that cache, so it must follow a successful query. Results land in the shared
 * static isVip and in the callbacks, and a purchase made in the flow reaches the same onVip
 * through the client's listener.
 */
package g3.videoeditor

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * The premium subscription through Google Play Billing. isVip holds the last answer of the store:
 * true only while it reports a purchased premium subscription.
 */
class InApp {
    private var billingClient: BillingClient? = null
    private var productDetails: ProductDetails? = null
    private var activity: Activity? = null
    /**
     * Kept so that the purchase listener built in init can call onVip after a purchase made
     * through launchBilling.
     */
    private var onVip: () -> Unit = {}

    /**
     * Connects to the store and reads the user's purchases: onConnected once connected, onFail if
     * it cannot connect, then onVip if the premium subscription is purchased, else onNotVip.
     */
    fun init(activity: Activity, onConnected: () -> Unit, onFail: () -> Unit, onVip: () -> Unit, onNotVip: () -> Unit = {}) {
        this.activity = activity
        this.onVip = onVip
        val client = BillingClient.newBuilder(activity)
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && hasPremium(purchases.orEmpty())) {
                    // This listener only ever sets isVip to true; a failed or non-premium update
                    // leaves it as it was.
                    isVip = true
                    this.onVip()
                }
            }
            .enablePendingPurchases()
            .build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    onFail()
                    return
                }
                onConnected()
                // On a non-OK answer isVip keeps its old value, and neither onVip nor onNotVip
                // runs.
                client.queryPurchasesAsync(BillingClient.ProductType.SUBS) { result, purchases ->
                    if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                        return@queryPurchasesAsync
                    }
                    isVip = hasPremium(purchases)
                    if (isVip) onVip() else onNotVip()
                }
            }

            // A drop after a successful setup also calls onFail, so onFail can follow onConnected.
            override fun onBillingServiceDisconnected() {
                onFail()
            }
        })
    }

    /** Details of the premium subscription; onResult runs only if the store knows the product. */
    fun querySkuDetailsAsync(onResult: (ProductDetails) -> Unit) {
        val params = QueryProductDetailsParams.newBuilder().setProductList(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(PRODUCT_ID_PREMIUM)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
        ).build()
        billingClient?.queryProductDetailsAsync(params) { result, list ->
            val details = list.firstOrNull { it.productId == PRODUCT_ID_PREMIUM }
            if (result.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                productDetails = details
                onResult(details)
            }
        }
    }

    /** Opens the store's purchase flow for the subscription found by querySkuDetailsAsync. */
    fun launchBilling() {
        val details = productDetails ?: return
        // Uses the first offer; a product with no offers makes this a no-op.
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .setOfferToken(offerToken)
                    .build()
            )
        ).build()
        // Also a no-op if init never ran, because the client and the activity are then both null.
        billingClient?.launchBillingFlow(activity ?: return, params)
    }

    /**
     * Pending or other states do not count; only a PURCHASED purchase that lists the premium id
     * does.
     */
    private fun hasPremium(purchases: List<Purchase>) = purchases.any {
        it.purchaseState == Purchase.PurchaseState.PURCHASED && PRODUCT_ID_PREMIUM in it.products
    }

    companion object {
        const val PRODUCT_ID_PREMIUM = "premium_subscription"

        /**
         * Static, so every InApp instance and every Java caller, whether it reads the field or
         * calls isVip(), shares one value.
         */
        @JvmField
        var isVip = false

        @JvmStatic
        fun isVip(): Boolean = isVip
    }
}
