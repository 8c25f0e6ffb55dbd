package com.app.newsapp

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import newsbackend.NewsBackend
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part: the back end stand-in, and the content provider that Android would create from
 * the manifest (Robolectric creates none).
 */
fun startHost() {
    NewsBackend.start()
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.app.newsapp.com.squareup.picasso")
}

/** Runs the main looper until the condition holds: the app also works on threads of its own. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
