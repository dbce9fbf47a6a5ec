/*
 * The store behind the Play Billing stand-in (see BillingClient.kt). It starts empty, so the app sees
 * an unpaid user; only a test's own call puts products or purchases in it.
 */
package com.android.billingclient.api

import org.json.JSONObject

object StandInStore {
    private val products = mutableMapOf<String, MutableList<String>>()
    private val purchases = mutableMapOf<String, MutableList<String>>()

    /** Test-only: the products the store offers, as the store's JSON for each. */
    @JvmStatic
    fun setSkuDetails(skuType: String, vararg json: String) {
        products[skuType] = json.toMutableList()
    }

    /** Test-only: the purchases the user holds, as the store's JSON for each. */
    @JvmStatic
    fun setPurchases(skuType: String, vararg json: String) {
        purchases[skuType] = json.toMutableList()
    }

    @JvmStatic
    fun clear() {
        products.clear()
        purchases.clear()
    }

    internal fun skuDetails(skuType: String, skus: List<String>): MutableList<SkuDetails> =
            products[skuType].orEmpty().map { SkuDetails(it) }.filterTo(mutableListOf()) { it.sku in skus }

    internal fun purchases(skuType: String): MutableList<Purchase> =
            purchases[skuType].orEmpty().mapTo(mutableListOf()) { Purchase(it, "") }

    internal fun acknowledge(token: String): Boolean {
        for (list in purchases.values) {
            val index = list.indexOfFirst { JSONObject(it).optString("purchaseToken") == token }
            if (index >= 0) {
                list[index] = JSONObject(list[index]).put("acknowledged", true).toString()
                return true
            }
        }
        return false
    }
}
