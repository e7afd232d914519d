// Stand-in for the Play Store's in-app billing service: it owns no purchases (unpaid) and hands out a buy intent.
package com.android.vending.billing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

open class InAppBillingService(private val context: Context) : IInAppBillingService.Stub() {

    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String) =
        Bundle().apply {
            putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE))
        }

    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) =
        Bundle().apply { putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList()) }
}
