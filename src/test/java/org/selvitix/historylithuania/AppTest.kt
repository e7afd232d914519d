/*
 * Drives the app end to end under Robolectric. The helpers build MainActivity or an article
 * ItemActivity through their full lifecycle, read the last started intent and advance the paused
 * main looper. Each test then works views, menus or dialogs and checks the resulting UI or intent.
 * unpaid runs before every test and resets the shared ad-free flag. adsItem binds a billing
 * service with chosen purchases.
 */
package org.selvitix.historylithuania

import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat.START
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.android.vending.billing.InAppBillingService
import com.google.android.gms.ads.AdView
import java.time.Duration
import java.util.Locale
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.selvitix.historylithuania.dialogs.VoteDialog
import org.selvitix.historylithuania.shop.Requests
import org.selvitix.historylithuania.shop.Shop
import org.selvitix.historylithuania.utils.Helper

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val market = "market://details?id=org.selvitix.historylithuania"

    /**
     * setup() takes the activity through create, start and resume, so views and menus exist when
     * it returns. A null intent gives a plain launch.
     */
    private fun main(intent: Intent? = null) = buildActivity(MainActivity::class.java, intent).setup().get()

    private fun article() = buildActivity(ItemActivity::class.java,
        Intent().putExtra("title", "Duchy").putExtra("path", "en/duchy.html")).setup().get()

    /**
     * Returns null when MainActivity showed no vote dialog under this tag.
     */
    private fun prompt(a: MainActivity) = a.fragmentManager.findFragmentByTag("tag") as VoteDialog?

    private fun started() = shadowOf(getApplication()).nextStartedActivity

    /**
     * With zero seconds this runs only the main-looper tasks that are already due, such as posted
     * ad loads.
     */
    private fun idle(seconds: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Binds a service that owns exactly the given purchase JSON strings before MainActivity is
     * built, so any purchase query the activity makes returns them. It then returns the activity's
     * remove-ads menu item.
     */
    private fun adsItem(vararg purchases: String): android.view.MenuItem {
        bindBilling(object : InAppBillingService(getApplication()) {
            override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) =
                Bundle().apply { putStringArrayList("INAPP_PURCHASE_DATA_LIST", arrayListOf(*purchases)) }
        })
        return main().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_ads)
    }

    @Before
    fun unpaid() {
        // Most tests expect ads, so the shared flag starts false.
        Shop.isAdFree = false
        // Runs AsyncTask work inline on the calling thread, so its results are ready without
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    @Test
    fun start() {
        val launcher = getApplication().packageManager.getLaunchIntentForPackage(getApplication().packageName)
        assertEquals(MainActivity::class.java.name, launcher.component.className)
        assertEquals(2, main(launcher).findViewById<ListView>(R.id.list_view).count)
        assertSame(getApplication(), App.context)
    }

    @Test
    fun articleListOpensArticle() {
        val list = main().findViewById<ListView>(R.id.list_view)
        // Row 0 shows the title half of the first list.txt line.
        assertEquals("The Grand Duchy of Lithuania", (list.adapter.getView(0, null, list) as TextView).text)
        shadowOf(list).performItemClick(0)
        val intent = started()
        assertEquals(ItemActivity::class.java.name, intent.component!!.className)
        assertEquals("en/duchy.html", intent.getStringExtra("path"))
        assertEquals("The Grand Duchy of Lithuania", intent.getStringExtra("title"))
    }

    @Test
    fun readArticle() {
        val a = article()
        assertEquals("Duchy", a.findViewById<Toolbar>(R.id.toolbar).title)
        // The base URL is the locale's asset folder, so relative links in en/duchy.html resolve
        // beside the file.
        val page = shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/en/", page.baseUrl)
        assertTrue(page.data.contains("<h1>The Grand Duchy of Lithuania</h1>"))
    }

    @Test
    fun googleBannerFallsBackToYandex() {
        val a = article()
        val google = a.findViewById<AdView>(R.id.gAdView)
        val yandex = a.findViewById<View>(R.id.yAdView)
        assertTrue(google.visibility == View.VISIBLE && google.isLoading && yandex.visibility == View.GONE)
        // Simulates a failed Google load. idle() then runs any switch to the Yandex view that was
        // posted.
        google.adListener.onAdFailedToLoad(2)
        idle()
        assertTrue(google.visibility == View.GONE && yandex.visibility == View.VISIBLE)
    }

    @Test
    fun googleInterstitialFallsBackToYandex() {
        val a = article()
        // Counts only dialogs whose base context is this activity and that are still showing.
        val shown = { ShadowDialog.getShownDialogs().any { (it.context as ContextWrapper).baseContext == a && it.isShowing } }
        // Polls for up to 150_000 ms of wall time and runs due looper tasks every 200 ms. The test
        // fails only if no dialog has appeared by then.
        val end = System.currentTimeMillis() + 150_000
        while (!shown() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(200)
        }
        assertTrue(shown())
    }

    @Test
    fun noAdsWhenAdFree() {
        Shop.isAdFree = true
        val a = article()
        assertEquals(View.GONE, a.findViewById<View>(R.id.gAdView).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.yAdView).visibility)
    }

    @Test
    fun ratePromptOnThirdLaunchOpensMarket() {
        // Each main() counts as one launch: the first two show no prompt and the third does.
        assertNull(prompt(main()))
        assertNull(prompt(main()))
        val vote = prompt(main())!!
        assertFalse(vote.isCancelable)
        (vote.dialog as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(market, started().dataString)
        assertFalse(vote.isAdded)
    }

    @Test
    fun ratePromptLaterClosesAndNeverAsksAgain() {
        repeat(2) { main() }
        val vote = prompt(main())!!
        (vote.dialog as AlertDialog).getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(vote.isAdded)
        // Later starts no activity, and a fourth launch does not ask again.
        assertNull(started())
        assertNull(prompt(main()))
    }

    @Test
    fun removeAdsStartsBuyIntent() {
        val a = main()
        shadowOf(a).clickMenuItem(R.id.action_ads)
        // The remove-ads click starts an intent sender for result. send() fires the PendingIntent
        // from getBuyIntent, which carries the sku.
        val request = shadowOf(a).lastIntentSenderRequest
        assertEquals(Requests.BUY_ADFREE_PRODUCT_REQUEST, request.requestCode)
        request.send()
        assertEquals(Shop.AD_FREE, started().getStringExtra("sku"))
    }

    @Test
    fun ownedAdFreeRestoresAndHidesRemoveAds() {
        // A single adfree purchase in state 0 sets the flag and hides and disables remove-ads.
        val item = adsItem("""{"productId":"adfree","purchaseState":0}""")
        assertTrue(Shop.isAdFree)
        assertFalse(item.isVisible || item.isEnabled)
    }

    @Test
    fun onlyAnOwnedAdFreeInStateZeroCounts() {
        // An adfree purchase in state 1 and another product in state 0 both leave the flag false
        // and remove-ads visible.
        val item = adsItem("""{"productId":"adfree","purchaseState":1}""", """{"productId":"other","purchaseState":0}""")
        assertFalse(Shop.isAdFree || !item.isVisible)
        // With the service nulled, purchases falls back to an empty list.
        Shop.instance.inAppBillingService = null
        assertTrue(Shop.instance.purchases.isEmpty())
    }

    @Test
    fun drawer() {
        val a = main()
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Two rounds of a one-second idle followed by computeScroll let the drawer's slide finish.
        val settle = { repeat(2) { idle(1); drawer.computeScroll() } }
        a.findViewById<Toolbar>(R.id.toolbar).touchables[0].performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(START))
        val menu = a.findViewById<NavigationView>(R.id.nav_view).menu
        // Each drawer action starts one intent, and started() reads them back in order.
        menu.performIdentifierAction(R.id.nav_vote, 0)
        assertEquals(market, started().dataString)
        menu.performIdentifierAction(R.id.nav_site, 0)
        assertEquals("http://studio.example/portfolio?from=app", started().dataString)
        menu.performIdentifierAction(R.id.nav_share, 0)
        assertEquals("https://play.google.com/store/apps/details?id=org.selvitix.historylithuania",
            started().getStringExtra(Intent.EXTRA_TEXT))
        settle()
        assertFalse(drawer.isDrawerOpen(START))
    }

    @Test
    fun articleMenuUpGoesBack() {
        val a = article()
        assertTrue(a.supportActionBar!!.displayOptions and DISPLAY_HOME_AS_UP != 0)
        shadowOf(a).clickMenuItem(android.R.id.home)
        assertTrue(a.isFinishing)
    }

    @Test
    fun localeFallsBackToTheFolderThatShips() {
        // No lt assets folder ships, so locale falls back to "en". The default locale is then set
        // back to US.
        Locale.setDefault(Locale("lt"))
        assertEquals("en", Helper.locale)
        Locale.setDefault(Locale.US)
    }
}
