package com.app.newsapp

import com.google.android.gms.ads.AdListener

/**
 * The home banner's listener; it keeps AdListener's defaults.
 */
class AdLoadListener : AdListener()
