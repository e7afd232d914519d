// Stand-in for Yandex Mobile Ads, which no registry serves: only the members the app calls. Every block loads
// on the main looper after loadAd returns; the banner shows a plain placeholder, the interstitial a plain dialog.
package com.yandex.mobile.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER_320x100 = AdSize(320, 100)
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestError

interface AdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdClosed()
    fun onAdLeftApplication()
    fun onAdOpened()
}

interface InterstitialEventListener {
    fun onInterstitialLoaded()
    fun onInterstitialFailedToLoad(error: AdRequestError?)
    fun onAdClosed()
    fun onAdLeftApplication()
    fun onAdOpened()
    fun onInterstitialShown()
    fun onInterstitialDismissed()
}

// the block id and size are not used: every block loads, in the size the layout gives
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var listener: AdEventListener? = null

    fun setBlockId(blockId: String) {}

    fun setAdSize(adSize: AdSize) {}

    fun setAdEventListener(listener: AdEventListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            text = "Ad"
            setBackgroundColor(Color.YELLOW)
            listener?.onAdLoaded()
        }
    }
}

class InterstitialAd(private val context: Context) {
    private var listener: InterstitialEventListener? = null
    var isLoaded = false
        private set

    fun setBlockId(blockId: String) {}

    fun setInterstitialEventListener(listener: InterstitialEventListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            listener?.onInterstitialLoaded()
        }
    }

    fun show() {
        Dialog(context).apply { setContentView(TextView(context).apply { text = "Ad" }) }.show()
        listener?.onInterstitialShown()
    }
}
