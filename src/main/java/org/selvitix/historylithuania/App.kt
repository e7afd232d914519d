/*
 * Application subclass that keeps the application context in a static field for app-wide access,
 * and at startup initialises the Google Mobile Ads SDK and activates Yandex Metrica with activity
 * auto-tracking.
 */
package org.selvitix.historylithuania

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.yandex.metrica.YandexMetrica

open class App : Application() {

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var mContext: Context? = null

        /**
         * Non-null accessor that throws NullPointerException if read before onCreate has stored
         * the context.
         */
        val context: Context
            get() = mContext!!
    }

    override fun onCreate() {
        super.onCreate()

        mContext = applicationContext

        MobileAds.initialize(context, getString(R.string.ads_app_id))

        //Yandex metrica

        YandexMetrica.activate(applicationContext, getString(R.string.yandex_api_key))
        YandexMetrica.enableActivityAutoTracking(this)

    }
}
