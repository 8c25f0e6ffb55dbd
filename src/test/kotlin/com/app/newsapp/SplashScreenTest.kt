/*
 * Checks that SplashScreen waits one second on the main looper, then starts MainActivity with the
 * push extras it was given and finishes itself.
 */
package com.app.newsapp

import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Test
    fun opensMainActivityAfterOneSecondWithThePushExtras() {
        val push = Intent().putExtra("app_category", "cong-nghe").putExtra("app_link", "http://api.newsapp.example/tin/cn1.html")
                .putExtra("app_isvideo", "true")
        val splash = Robolectric.buildActivity(SplashScreen::class.java, push).setup().get()
        // idleFor advances the paused main looper by one second, which runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("cong-nghe", next.getStringExtra("app_category"))
        assertEquals("http://api.newsapp.example/tin/cn1.html", next.getStringExtra("app_link"))
        // app_isvideo was given as the string "true" but reads back as the Boolean true, so
        // SplashScreen passes it on as a Boolean.
        assertTrue(next.getBooleanExtra("app_isvideo", false))
        assertTrue(splash.isFinishing)
    }
}
