// Stand-in for Crashlytics' crash reporting (com.crashlytics.android.Crashlytics, not served here):
// it writes what the app reports to the log instead of sending it.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun logException(e: Throwable) {
        Log.w(TAG, "logException", e)
    }

    @JvmStatic
    fun log(msg: String) {
        Log.i(TAG, msg)
    }
}
