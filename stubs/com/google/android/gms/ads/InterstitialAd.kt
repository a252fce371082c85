// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// Only what PlayVideoFragment calls; it makes no network call and shows nothing. Loading an ad
// makes it loaded, and showing a loaded one opens and closes it at once.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context?) {}
}

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
    open fun onAdLeftApplication() {}
}

class InterstitialAd(context: Context?) {

    private var adListener: AdListener? = null
    private var loaded = false

    // no ad server here: the unit id chooses nothing
    fun setAdUnitId(adUnitId: String) {}

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    fun loadAd(request: AdRequest) {
        loaded = true
        adListener?.onAdLoaded()
    }

    fun isLoaded(): Boolean = loaded

    fun show() {
        if (!loaded) return
        loaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
