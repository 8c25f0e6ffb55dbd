/*
 * Robolectric tests of push handling. MyFirebaseMessagingService turns data messages into
 * notifications. MainActivity forwards an article push to ViewNewsPush exactly once. ViewNewsPush
 * fetches, shows and saves the article. article and general hold the keys of the two push kinds,
 * and tests use + to override single keys.
 */
package com.app.newsapp

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.app.newsapp.helper.DatabaseHandler
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val site = "http://api.newsapp.example"
    /**
     * app_isvideo is the string "true"; the notification's intent carries it as a Boolean, as the
     * first test checks.
     */
    private val article = mapOf("app_category" to "cong-nghe", "app_category_name" to "Công nghệ",
            "app_title" to "Mạng 5G phủ sóng toàn quốc", "app_link" to "$site/tin/cn2.html", "app_content" to "Tốc độ tải tăng gấp mười lần.",
            "app_link_image" to "$site/images/2.png", "app_subcat" to "Internet", "app_isvideo" to "true")

    @Before
    fun setUp() = startHost()

    private val general = mapOf("app_category" to "cong-nghe", "app_category_name" to "Công nghệ",
            "app_title" to "Chào bạn", "app_content" to "Tin mới mỗi ngày", "app_image" to "$site/images/1.png")

    /**
     * Hands the service a message as the push service would, on a worker thread, and gives what
     * escapes it back to the test. The notifications posted so far are returned.
     */
    private fun receive(data: Map<String, String>): List<android.app.Notification> {
        val builder = RemoteMessage.Builder("x@gcm.googleapis.com")
        data.forEach { (key, value) -> builder.addData(key, value) }
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        var escaped: Throwable? = null
        // The service is called off the main thread, as the push service calls it. An exception
        // there would reach only that thread's handler, so it is captured and rethrown on the test
        // thread to fail the test.
        val worker = Thread { service.onMessageReceived(builder.build()) }
        worker.setUncaughtExceptionHandler { _, e -> escaped = e }
        worker.start()
        worker.join()
        escaped?.let { throw it }
        // allNotifications holds every notification posted so far in the test, not only the one
        // from this message.
        return shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    }

    @Test
    fun articlePushNotifiesAndItsIntentOpensMainActivityWithTheArticle() {
        // single() fails unless the article push posted exactly one notification.
        val notification = receive(article).single()
        assertEquals("APP_NEWS", notification.channelId)
        assertEquals("Mạng 5G phủ sóng toàn quốc", notification.extras.getString("android.title"))
        assertEquals("Tốc độ tải tăng gấp mười lần.", notification.extras.getString("android.text"))
        assertNotNull(notification.getLargeIcon())
        // savedIntent is the intent wrapped inside the notification's PendingIntent.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("$site/tin/cn2.html", intent.getStringExtra("app_link"))
        assertEquals(true, intent.getBooleanExtra("app_isvideo", false))
    }

    @Test
    fun generalPushesEachCarryTheirOwnContentUnderA() {
        receive(general)
        // The returned list holds both notifications. The map checks that the first still carries
        // its own text under extra A after the second is posted.
        val notifications = receive(general + mapOf("app_title" to "Tin nóng", "app_content" to "Bão số 5 vào bờ"))
        assertEquals(mapOf("Chào bạn" to "Tin mới mỗi ngày", "Tin nóng" to "Bão số 5 vào bờ"), notifications.associate {
            it.extras.getString("android.title") to shadowOf(it.contentIntent).savedIntent.getStringExtra("A") })
    }

    @Test
    fun aPushWhoseImageCannotBeDownloadedIsSkipped() {
        // Both pushes point at an image that cannot be downloaded. allNotifications counts all
        // posts, so 0 after the second call means neither push posted.
        receive(article + ("app_link_image" to "$site/images/none.png"))
        assertEquals(0, receive(general + ("app_image" to "$site/images/none.png")).size)
    }

    @Test
    fun mainActivityStartedWithAnArticlePushOpensViewNewsPushOnce() {
        val intent = Intent(context, MainActivity::class.java)
        article.forEach { (key, value) -> intent.putExtra(key, value) }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        val push = shadowOf(main).nextStartedActivity
        assertEquals(ViewNewsPush::class.java.name, push.component!!.className)
        assertEquals("Công nghệ", push.getStringExtra("app_category_name"))
        // null here shows that setup started ViewNewsPush only once.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun viewNewsPushShowsTheFetchedArticleAndSavesIt() {
        val intent = Intent(context, ViewNewsPush::class.java)
        article.forEach { (key, value) -> intent.putExtra(key, value) }
        // Only create runs at first, so the progress bar can be checked while the fetch is still
        // pending; the rest of the lifecycle follows.
        val screen = Robolectric.buildActivity(ViewNewsPush::class.java, intent).create()
        val push = screen.get()
        // the detail is fetched off the main thread: onCreate returns with the progress bar showing
        assertEquals(View.VISIBLE, push.findViewById<View>(R.id.loadhtmlpush).visibility)
        screen.start().resume().visible()
        waitUntil { push.findViewById<View>(R.id.loadhtmlpush).visibility == View.GONE }
        assertEquals("Công nghệ", push.title)
        assertEquals("<h1>Mạng 5G phủ sóng toàn quốc</h1><p>Tốc độ tải tăng gấp mười lần.</p>",
                shadowOf(push.findViewById<WebView>(R.id.webView_push)).lastLoadDataWithBaseURL.data)

        shadowOf(push).clickMenuItem(R.id.save_news)
        val saved = DatabaseHandler(context).viewSavedNews().single()!!
        assertEquals("Mạng 5G phủ sóng toàn quốc", saved.title)
        // The saved source link is not among the push extras, which carry only the article link.
        assertEquals("$site/nguon/cn2.html", saved.linkSource)
    }

    @Test
    fun viewNewsPushForAnArticleWithoutADetailStillOpens() {
        val intent = Intent(context, ViewNewsPush::class.java)
        (article + ("app_link" to "$site/tin/cn3.html")).forEach { (key, value) -> intent.putExtra(key, value) }
        // cn3 has no detail, yet loading still finishes and the category is shown as the title.
        val push = Robolectric.buildActivity(ViewNewsPush::class.java, intent).setup().get()
        waitUntil { push.findViewById<View>(R.id.loadhtmlpush).visibility == View.GONE }
        assertEquals("Công nghệ", push.title)
    }
}
