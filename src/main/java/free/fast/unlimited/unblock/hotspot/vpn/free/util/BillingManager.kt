/*
 * Wraps a Google Play Billing client for three subscription SKUs and records in preferences
 * whether the user holds an active subscription. connect builds the client and starts a
 * connection. When setup succeeds, SKU details are loaded into a shared map, and the subscribed
 * flag turns true only if at least one arrived, so launchPurchaseFlow does nothing before that.
 * Results from the purchase listener and from queryPurchases both go to processPurchases, which
 * keeps the newest purchased entry, acknowledges it if needed and writes the state through
 * PrefsUtil.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.acknowledgePurchase
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BillingManager {
    /**
     * Null until connect runs; every use goes through ?. so calls made before connect do nothing.
     */
    private var billingClient: BillingClient? = null
    /**
     * True once SKU details have loaded after setup and false after a service disconnect; it gates
     * launchPurchaseFlow and is separate from the user's subscription state kept in PrefsUtil.
     */
    private var subscribed = false

    /**
     * The SKU ids requested by querySkuDetails.
     */
    private val subscriptionSkus = listOf("monthly.subscription", "quarterly.subscription", "yearly.subscription")

    // Subscription length in milliseconds per SKU
    private val subscriptionDurations = mapOf(
        "monthly.subscription" to 2592000000L,
        "quarterly.subscription" to 7776000000L,
        "yearly.subscription" to 31104000000L
    )

    /**
     * Entries are only added or overwritten, never removed, so repeated queries accumulate in
     * arrival order.
     */
    private val skuDetailMap: MutableMap<String, SkuDetails> = LinkedHashMap()

    /**
     * Read-only view of the same map instance, so it reflects later updates.
     */
    val skuDetailsView: Map<String, SkuDetails> = skuDetailMap

    /**
     * Receives results of launched billing flows; any non-OK result, such as a cancelled flow,
     * leaves preferences untouched.
     */
    private object PurchasesResponseHandler : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            if (billingResult.responseCode == BillingResponseCode.OK) processPurchases(purchases)
        }
    }

    private val purchaseListener = PurchasesResponseHandler

    private class BillingStateListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingResponseCode.OK) {
                querySkuDetails({
                    // The failure callback is empty, so a failed query leaves the flag as it was.
                    subscribed = skuDetailMap.isNotEmpty()
                }, {})
            }
        }

        override fun onBillingServiceDisconnected() {
            subscribed = false
        }
    }

    /**
     * Each call builds a new client and overwrites the previous reference.
     */
    fun connect() {
        billingClient = BillingClient.newBuilder(App.getInstance())
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
            .also { it.startConnection(BillingStateListener()) }
    }

    fun disconnect() {
        billingClient?.endConnection()
    }

    /**
     * Returns silently if the gate is false or the SKU's details are not loaded.
     */
    fun launchPurchaseFlow(activity: Activity, sku: String) {
        if (subscribed && skuDetailMap.containsKey(sku)) {
            BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailMap[sku]!!)
                .build()
                .let { billingClient?.launchBillingFlow(activity, it) }
                .also {
                    if (it != null) {
                        // An OK result here only means the flow started; the final outcome also
                        // arrives through PurchasesResponseHandler.
                        if (it.responseCode == BillingResponseCode.OK) queryPurchases()
                    }
                }
        }
    }

    fun queryPurchases() {
        billingClient?.queryPurchases(BillingClient.SkuType.SUBS).also {
            // A null client or non-OK result leaves preferences unchanged.
            if (it != null) if (it.responseCode == BillingResponseCode.OK) processPurchases(it.purchasesList)
        }
    }

    fun querySkuDetails(successListener: () -> Unit, failureListener: () -> Unit) {
        SkuDetailsParams.newBuilder()
            .setSkusList(subscriptionSkus)
            .setType(BillingClient.SkuType.SUBS)
            .build()
            .also {
                // Asynchronous, so both callbacks run later; with no client neither callback runs.
                billingClient?.querySkuDetailsAsync(it, object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(queryResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                        if (queryResult.responseCode == BillingResponseCode.OK) {
                            skuDetailsList?.forEach {
                                // Keeps only SKUs that have a known duration, so processPurchases
                                // can compute their expiry.
                                if (subscriptionDurations.containsKey(it.sku)) {
                                    skuDetailMap[it.sku] = it
                                }
                            }

                            successListener()
                        } else {
                            failureListener()
                        }
                    }
                })
            }
    }

    // Keeps the most recent purchased subscription and stores whether it is still active
    private fun processPurchases(purchaseList: List<Purchase?>?) {
        // If no purchased entry is picked, this value matches no key of subscriptionDurations and
        // the last else clears the preference.
        var currentSku = ""
        var purchaseTimeMillis: Long = 0
        var isAutoRenewing = false

        purchaseList?.forEach {
            if (it != null && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // The <= lets a later entry with an equal time win; purchases at 100 and 200 leave
                // 200 as the pick.
                if (currentSku.isEmpty() || purchaseTimeMillis <= it.purchaseTime) {
                    currentSku = it.sku
                    purchaseTimeMillis = it.purchaseTime
                    isAutoRenewing = it.isAutoRenewing

                    if (!it.isAcknowledged) {
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(it.purchaseToken)
                            .also {
                                // Here it is the params builder; the acknowledgement runs on the
                                // IO dispatcher, its result is not checked and the preference
                                // update below does not wait for it.
                                CoroutineScope(Dispatchers.IO).launch {
                                    billingClient?.acknowledgePurchase(it.build())
                                }
                            }
                    }
                }
            }
        }

        if (subscriptionDurations.containsKey(currentSku)) {
            // The durations are 30, 90 and 360 days. A monthly purchase made 31 days ago counts as
            // expired only when it is not auto-renewing. The ?: 0L is never reached because
            // containsKey was checked.
            if (purchaseTimeMillis + (subscriptionDurations[currentSku] ?: 0L) < System.currentTimeMillis() && !isAutoRenewing) {
                PrefsUtil.setSubscribed(App.getInstance(), false)
            } else {
                PrefsUtil.setSubscribed(App.getInstance(), true)
                // The purchase time is stored only on the active branch; the inactive branches
                // keep whatever time was stored before.
                PrefsUtil.setSubscriptionTime(App.getInstance(), purchaseTimeMillis)
            }
        } else {
            PrefsUtil.setSubscribed(App.getInstance(), false)
        }
    }
}
