/*
 * Stand-in for Play Billing's BillingClient and billing-ktx's acknowledgePurchase
 * (com.android.billingclient.api, 2.x API): Maven Central serves only 4.0 and later here, and there
 * is no store on this machine. It connects, and answers unpaid: no purchases and no product details
 * unless a test puts them in StandInStore, and a purchase flow completes nothing. Like the real
 * client, it answers on the main thread after the call returns.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var connected = false

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 2
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /** The stand-in store has no pending purchases to enable. */
        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates."))
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        connected = true
        mainHandler.post { stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        connected = false
    }

    /** Nothing can be paid for here: the flow ends at once and no purchase reaches the listener. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
            if (connected) result(BillingResponseCode.SERVICE_UNAVAILABLE, "No store to buy ${params.skuDetails.sku} from")
            else result(BillingResponseCode.SERVICE_DISCONNECTED)

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
            if (connected) Purchase.PurchasesResult(result(BillingResponseCode.OK), StandInStore.purchases(skuType))
            else Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null)

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        val answer = if (connected) result(BillingResponseCode.OK) else result(BillingResponseCode.SERVICE_DISCONNECTED)
        val details = if (connected) StandInStore.skuDetails(params.skuType, params.skusList) else null
        mainHandler.post { responseListener.onSkuDetailsResponse(answer, details) }
    }

    internal fun acknowledge(params: AcknowledgePurchaseParams): BillingResult =
            if (connected && StandInStore.acknowledge(params.purchaseToken)) result(BillingResponseCode.OK)
            else result(BillingResponseCode.SERVICE_DISCONNECTED)

    private fun result(code: Int, message: String = "") = BillingResult(code, message)

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult = acknowledge(params)
