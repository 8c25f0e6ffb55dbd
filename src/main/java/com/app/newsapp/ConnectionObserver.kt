package com.app.newsapp

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

/**
 * Records the network state on the activity and marks the toolbar while offline.
 */
class ConnectionObserver(private val activity: MainActivity, private val toolbar: Toolbar) : Observer<Boolean> {
    override fun onChanged(isConnected: Boolean) {
        activity.isConneted = isConnected
        toolbar.subtitle = if (isConnected) null else "Không có kết nối mạng"
    }
}
