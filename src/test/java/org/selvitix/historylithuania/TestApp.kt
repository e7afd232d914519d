package org.selvitix.historylithuania

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder

import com.android.vending.billing.InAppBillingService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The host's part of the start: a device without Google Play services whose Play Store serves the billing stand-in.
class TestApp : App() {

    override fun onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        bindBilling(InAppBillingService(this))
        super.onCreate()
    }
}

fun bindBilling(service: IBinder) = shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
    Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
    ComponentName("com.android.vending", "InAppBillingService"), service)
