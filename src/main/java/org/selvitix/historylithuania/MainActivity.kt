/*
 * Home screen with a navigation drawer and a list of articles from ItemsAdapter; tapping an entry
 * opens ItemActivity with that entry's title and asset path. On launch it counts starts in shared
 * preferences and offers a one-time rating dialog. When the options menu is created, it stores the
 * menu and binds the Play billing service. Once Shop reports the connection, it checks owned
 * purchases in the background and hides the ad-removal action if the ad-free product is owned.
 * Otherwise that action starts the purchase flow.
 */
package org.selvitix.historylithuania

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import org.selvitix.historylithuania.adapter.ItemsAdapter
import org.selvitix.historylithuania.dialogs.VoteDialog
import org.selvitix.historylithuania.shop.Purchase
import org.selvitix.historylithuania.shop.Requests
import org.selvitix.historylithuania.shop.Shop
import org.selvitix.historylithuania.utils.Helper

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept from onCreateOptionsMenu so the billing callback in initShop can hide the ad-free item;
     * it is null until the menu has been created.
     */
    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        // The toggle follows drawer slides to animate the navigation icon, and syncState then
        // matches the icon to the drawer's current open or closed state.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerListener(toggle)

        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        findViewById<ListView>(R.id.list_view).adapter =
            ItemsAdapter(this)
        findViewById<ListView>(R.id.list_view).setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                val item = (adapterView.adapter as ItemsAdapter).getItem(position)

                val intent = Intent(this@MainActivity, ItemActivity::class.java)
                intent.putExtra("title", item.title)
                intent.putExtra("path", item.path)
                startActivity(intent)
            }
        })

        // The counter is raised only while it is at most 1. The first launch reads 0 and stores 1,
        // the second reads 1 and stores 2, and from the third launch on the rating dialog is
        // considered instead.
        val launchCounter = getSharedPreferences(Helper.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Helper.PREF_LAUNCH_COUNTER, 0)
        val voted = getSharedPreferences(Helper.PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(Helper.PREF_VOTED, false)

        if (launchCounter > 1) {
            if (!voted) {
                val dialog = VoteDialog()
                dialog.setOnVoteListener(object : VoteDialog.VoteListener{
                    override fun notVoted() {
                        dialog.dismiss()
                    }

                    override fun voted() {
                        dialog.dismiss()

                        val goMarket = Intent(Intent.ACTION_VIEW)
                        goMarket.data = Uri.parse("market://details?id=" + resources.getString(R.string.package_name))
                        startActivity(goMarket)
                    }

                })

                // The dialog is not cancelable, so it closes only through its two callbacks, and
                // both of them dismiss it.
                dialog.isCancelable = false
                dialog.show(fragmentManager, "tag")
                // The voted flag is written as soon as the dialog is shown, whichever button is
                // pressed later, so the dialog appears at most once.
                getSharedPreferences(Helper.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(Helper.PREF_VOTED, true)
                    .apply()
            }
        } else {
            getSharedPreferences(Helper.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(Helper.PREF_LAUNCH_COUNTER, launchCounter + 1)
                .apply()
            Log.d("tag", (launchCounter + 1).toString())
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        // Stored before initShop runs so the purchase check can find the ad-removal menu item.
        this.menu = menu

        initShop()
        return true
    }

    @SuppressLint("RestrictedApi")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            R.id.action_ads -> {
                try {

                    // Billing API version 3 request for a buy intent for the "adfree" in-app
                    // product; the last argument is the developer payload.
                    val buyIntentBundle: Bundle? = Shop.instance.inAppBillingService?.getBuyIntent(
                        3,
                        App.context.packageName,
                        "adfree",
                        "inapp",
                        "12345"
                    )
                    val pendingIntent =
                        buyIntentBundle?.getParcelable<PendingIntent>("BUY_INTENT")
                    // A null bundle or pending intent makes this line throw, and the catch below
                    // logs it. The purchase result returns to the activity under request code
                    // BUY_ADFREE_PRODUCT_REQUEST.
                    startIntentSenderForResult(pendingIntent!!.intentSender,
                        Requests.BUY_ADFREE_PRODUCT_REQUEST, Intent(), 0, 0, 0, null)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> super.onOptionsItemSelected(item)
        }

        // Returns true for every item, including items handed to super.
        return true
    }

    @SuppressLint("StaticFieldLeak")
    private fun initShop() {
        // Setting the Play Store package makes this an explicit service intent; implicit service
        // intents are rejected by bindService on Android 5.0 and later.
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        bindService(serviceIntent, Shop.instance.serviceConnection, Context.BIND_AUTO_CREATE)

        // connected() starts the purchase check. Shop.instance.purchases is read in doInBackground
        // off the main thread, and the result is applied to Shop and the menu in onPostExecute on
        // the main thread.
        Shop.init(object : Shop.ConnectionListener {
            override fun connected() {
                object: AsyncTask<Void, Void, Void>() {

                    internal lateinit var purchases: ArrayList<Purchase>

                    override fun doInBackground(vararg params: Void?): Void? {
                        purchases = Shop.instance.purchases
                        return null
                    }

                    override fun onPostExecute(aVoid: Void?) {
                        for (purchase in purchases) {
                            // In the billing API, purchaseState 0 means purchased. Any matching
                            // purchase turns ads off for the rest of the process, since this code
                            // never sets isAdFree back to false.
                            if (purchase.productId == Shop.AD_FREE && purchase.purchaseState == 0) {
                                Shop.isAdFree = true
                            }
                        }

                        // The item is both hidden and disabled so the buy action cannot be
                        // triggered once the product is owned.
                        if(Shop.isAdFree) {
                            menu?.findItem(R.id.action_ads)?.isVisible = false
                            menu?.findItem(R.id.action_ads)?.isEnabled = false
                        }

                    }
                }.execute()
            }

            override fun disconnected() {
            }

        })
    }


    /**
     * Each branch hands off to another app: the Play Store page for rating, a send intent carrying
     * the Play Store link, or a web page.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_vote -> {
                val goMarket = Intent(Intent.ACTION_VIEW)
                goMarket.data = Uri.parse("market://details?id=" + resources.getString(R.string.package_name))
                startActivity(goMarket)
            }
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + resources.getString(R.string.package_name)
                )
                sendIntent.type = "text/plain"
                startActivity(sendIntent)
            }
            R.id.nav_site -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("http://studio.example/portfolio?from=app")
                startActivity(i)
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // The drawer closes after any choice, and returning false keeps the chosen entry from
        // being shown as selected.
        return false
    }
}
