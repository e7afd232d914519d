/*
 * Shows one article. It reads an asset path and title from the launching intent and loads that
 * HTML file from assets into a WebView. Unless Shop reports the ad-free purchase, it also runs two
 * ad fallback chains. A Google banner is shown first, and a Yandex banner takes its place only if
 * the Google one fails to load. Likewise a Google interstitial is requested, and a Yandex
 * interstitial is tried only when that fails; each interstitial is shown as soon as it loads.
 */
package org.selvitix.historylithuania

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.yandex.mobile.ads.AdEventListener
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.AdSize
import com.yandex.mobile.ads.AdView
import com.yandex.mobile.ads.InterstitialEventListener

import org.selvitix.historylithuania.model.Item
import org.selvitix.historylithuania.shop.Shop
import org.selvitix.historylithuania.utils.Helper

class ItemActivity : AppCompatActivity() {

    var id: Int = 0
    lateinit var item: Item
    var html: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The extras "path" and "title" are put by MainActivity's list click handler, and path is
        // relative to the assets root.
        val path = intent
            .getStringExtra("path")

        val title = intent.getStringExtra("title")

        setTitle(title)

        val inputStream = assets
            .open(path)

        // use closes the stream once the whole file has been read into one string.
        val html = inputStream.bufferedReader().use { it.readText() }

        findViewById<WebView>(R.id.web_view).loadDataWithBaseURL("file:///android_asset/${Helper.locale}/",
                html,   "text/html; charset=utf-8", "utf-8", null)


        // MainActivity sets Shop.isAdFree to true only after its background purchase check
        // finishes, so an article opened before then still runs the ad code.
        if(!Shop.isAdFree) {
            // Starting state: the Google banner is visible and the Yandex banner is hidden. The
            // Yandex banner is configured in advance so the failure path only has to load and show
            // it.
            findViewById<AdView>(R.id.yAdView).visibility = View.GONE
            findViewById<com.google.android.gms.ads.AdView>(R.id.gAdView).visibility = View.VISIBLE

            findViewById<AdView>(R.id.yAdView).setBlockId(getString(R.string.yandex_banner))
            findViewById<AdView>(R.id.yAdView).setAdSize(AdSize.BANNER_320x100)

            MobileAds.initialize(App.context, getString(R.string.ads_app_id))

            // A Google banner load failure is the only thing that reveals and loads the Yandex
            // banner; the Google banner is hidden once Yandex delivers an ad.
            findViewById<com.google.android.gms.ads.AdView>(R.id.gAdView).adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {

                    findViewById<AdView>(R.id.yAdView).visibility = View.VISIBLE
                    findViewById<AdView>(R.id.yAdView).loadAd(com.yandex.mobile.ads.AdRequest.Builder().build())
                    findViewById<AdView>(R.id.yAdView).setAdEventListener(object : AdEventListener {
                        override fun onAdLoaded() {
                            findViewById<com.google.android.gms.ads.AdView>(R.id.gAdView).visibility = View.GONE
                            findViewById<AdView>(R.id.yAdView).visibility = View.VISIBLE
                        }

                        override fun onAdFailedToLoad(error: AdRequestError) {

                        }

                        override fun onAdClosed() {

                        }

                        override fun onAdLeftApplication() {

                        }

                        override fun onAdOpened() {

                        }

                    })
                }
            }

            val adRequest = AdRequest.Builder().build()
            findViewById<com.google.android.gms.ads.AdView>(R.id.gAdView).loadAd(adRequest)

            // The interstitial is built with the application context and shown from onAdLoaded, so
            // it appears as soon as it arrives, each time this activity is created.
            val pager = InterstitialAd(App.context).apply {
                adUnitId = App.context.getString(R.string.unit_id_pager)
            }

            pager.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    if(pager.isLoaded){
                        pager.show()
                    }
                }

                // The Yandex interstitial is built with this activity as its context, unlike the
                // Google one.
                override fun onAdFailedToLoad(errorCode: Int) {
                    //Yandex pager

                    val yandexPager = com.yandex.mobile.ads.InterstitialAd(this@ItemActivity)
                    yandexPager.setBlockId(getString(R.string.yandex_pager))

                    yandexPager.setInterstitialEventListener(object : InterstitialEventListener {
                        override fun onInterstitialLoaded() {
                            if(yandexPager.isLoaded){
                                yandexPager.show()
                            }
                        }

                        override fun onInterstitialFailedToLoad(error: AdRequestError?) {

                        }

                        override fun onAdClosed() {
                        }

                        override fun onAdLeftApplication() {

                        }

                        override fun onAdOpened() {

                        }

                        override fun onInterstitialShown() {

                        }

                        override fun onInterstitialDismissed() {

                        }
                    })
                    yandexPager.loadAd(com.yandex.mobile.ads.AdRequest.Builder().build())
                }

                override fun onAdClosed() {
                }

            }

            pager.loadAd(AdRequest.Builder().build())
        } else {
            // Ad-free case: both banners are hidden and no ad request is made.
            findViewById<AdView>(R.id.yAdView).visibility = View.GONE
            findViewById<com.google.android.gms.ads.AdView>(R.id.gAdView).visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_item, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar Up arrow behaves like the back button and closes this activity.
        when(item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
