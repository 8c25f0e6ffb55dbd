package com.app.newsapp

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (README), not a test: runs the app in its host, Robolectric, from the launcher's
 * intent, and prints what the main screen shows once its first load is done.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        startHost()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashScreen::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val main = startMain(shadowOf(splash).nextStartedActivity)

        println("== ${main.findViewById<Toolbar>(R.id.toolbar).title}")
        println("drawer: " + main.drawerNames().joinToString(" | "))
        if (main.findViewById<View>(R.id.empty_view_page).visibility == View.VISIBLE) {
            println("(" + main.getString(R.string.empty_news) + ")")
        }
        main.shownRows().forEach { println("  $it") }
    }
}
