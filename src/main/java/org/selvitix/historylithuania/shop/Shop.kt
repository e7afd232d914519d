/*
 * Keeps the binding to the in-app billing service. serviceConnection stores the bound interface on
 * the shared instance and tells the listener given to init. purchases reads the owned items
 * through that interface. init must run before the service connects, or the connect callback has
 * no listener to reach. isAdFree is a plain flag on the companion that is shared by all callers.
 */
package org.selvitix.historylithuania.shop

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.android.vending.billing.IInAppBillingService

import org.selvitix.historylithuania.App

class Shop {

    interface ConnectionListener {
        fun connected()
        fun disconnected()
    }

    var inAppBillingService: IInAppBillingService? = null

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            inAppBillingService = IInAppBillingService.Stub.asInterface(service)
            listener?.connected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Cleared so that purchases returns an empty list while the service is unbound.
            inAppBillingService = null
            listener?.disconnected()
        }
    }

    // the owned in-app purchases; none while the service is not bound
    val purchases: ArrayList<Purchase>
        get() = inAppBillingService?.getPurchases(3, App.context.packageName, "inapp", null)
            ?.getStringArrayList("INAPP_PURCHASE_DATA_LIST")?.mapTo(ArrayList()) { Purchase(it) } ?: ArrayList()

    companion object {
        const val AD_FREE = "adfree"
        val instance = Shop()
        var isAdFree = false
        private var listener: ConnectionListener? = null

        fun init(listener: ConnectionListener) {
            this.listener = listener
        }
    }
}
