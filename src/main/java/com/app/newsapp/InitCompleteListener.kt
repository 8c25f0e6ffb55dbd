package com.app.newsapp

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * MobileAds' init listener; the banner is requested without waiting for it.
 */
class InitCompleteListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
    }
}
