/*
 * Robolectric tests of how a tapped news row opens. A fetched detail opens in ViewNews; with no
 * detail, or a reply that is not JSON, a browser intent is sent instead. The tests also cover the
 * browser-mode preference, the article menu (share, source page, save) and the saved-news list
 * read from the database. Fetches run off the main thread, so each step waits for the progress bar
 * to hide or a text to appear before asserting.
 */
package com.app.newsapp

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.app.newsapp.Adapters.NewsAdapter
import com.app.newsapp.Adapters.NewsAdapterV2
import com.app.newsapp.Models.NewsModel
import com.app.newsapp.helper.DatabaseHandler
import java.io.Serializable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val site = "http://api.newsapp.example"

    @Before
    fun setUp() = startHost()

    /**
     * Clicks the row and waits until the progress bar is gone, which marks the end of the
     * background fetch. It then takes the next intent the activity started, or null if it started
     * none; taking it consumes it.
     */
    private fun MainActivity.tap(list: RecyclerView, position: Int): Intent? {
        list.holderAt(position).itemView.performClick()
        waitUntil { findViewById<View>(R.id.llProgressBar).visibility == View.GONE }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Builds ViewNews with the given intent and drives it through create, start, resume and
     * visible.
     */
    private fun viewNews(intent: Intent) = Robolectric.buildActivity(ViewNews::class.java, intent).setup().get()

    /**
     * Builds a complete NewsModel where only the title and HTML body vary. The
     * $site/nguon/luu.html argument is the link that share and go_main_page use in the assertions
     * below.
     */
    private fun news(title: String, html: String) = NewsModel(title, "$site/images/1.png", "Tóm tắt", "Hôm nay", "Báo Mẫu",
            "$site/tin/luu.html", false, false, html, "$site/nguon/luu.html", "Điện thoại", false, "")

    @Test
    fun tapFetchesTheDetailAndOpensViewNewsElseTheBrowser() {
        val activity = startMain()
        // Row 0 has a detail, so the tap yields the ViewNews intent. ViewNews then shows "Điện
        // thoại" as its title and loads the detail HTML with a base URL.
        val detail = activity.tap(activity.recyclerViewNews!!, 0)!!
        val viewNews = viewNews(detail)
        assertEquals("Điện thoại", viewNews.title)
        assertEquals("<h1>Điện thoại gập mới ra mắt</h1><p>Màn hình lớn hơn, pin bền hơn.</p>",
                shadowOf(viewNews.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)

        // no detail for this one: its page's replace("…") target opens in a browser
        val browser = activity.tap(activity.recyclerViewNews!!, 2)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("$site/m/cn3.html", browser.dataString)

        // a detail that comes back as an error page, not JSON: the browser too
        withArticle("$site/tin/cn1.html", "Detail", "<html><body>Lỗi máy chủ</body></html>") {
            assertEquals("$site/m/cn1.html", activity.tap(activity.recyclerViewNews!!, 0)!!.dataString)
        }
    }

    @Test
    fun browserModeOpensTheMobileAddressOrSaysThereIsNoLink() {
        // commit() writes synchronously, so browser mode is already on when MainActivity starts
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_open_browser", true).commit()
        val activity = startMain()
        // In browser mode the tap first fetches the article page to find its redirect target,
        // which is the mobile address checked below.
        activity.recyclerViewNews!!.holderAt(1).itemView.performClick()
        // the page is fetched off the main thread: the tap returns with the progress bar showing
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llProgressBar).visibility)
        waitUntil { activity.findViewById<View>(R.id.llProgressBar).visibility == View.GONE }
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("$site/m/cn2.html", browser.dataString)

        // a page without the redirect: the article link itself
        withArticle("$site/tin/cn1.html", "Page", "<html><body>Điện thoại gập mới ra mắt</body></html>") {
            assertEquals("$site/tin/cn1.html", activity.tap(activity.recyclerViewNews!!, 0)!!.dataString)
        }

        // Row 3 yields no link, so only a message is shown: no activity starts and the progress
        // bar is hidden again.
        activity.recyclerViewNews!!.holderAt(3).itemView.performClick()
        waitUntil { activity.shownText("Không tìm thấy liên kết. Vui lòng thử lại") != null }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llProgressBar).visibility)
    }

    @Test
    fun articleMenuSharesOpensTheSourceAndSaves() {
        // ViewNews is started directly from a Serializable NewsModel under OBJNEWS, so nothing is
        // fetched. The cast selects putExtra's Serializable overload.
        val viewNews = viewNews(Intent().putExtra("OBJNEWS", news("Tin mẫu", "<p>x</p>") as Serializable))

        shadowOf(viewNews).clickMenuItem(R.id.share)
        val chooser = shadowOf(viewNews).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent is wrapped in a chooser; its text is the title, a newline, then the
        // source link.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Tin mẫu\n$site/nguon/luu.html", share.getStringExtra(Intent.EXTRA_TEXT))

        shadowOf(viewNews).clickMenuItem(R.id.go_main_page)
        assertEquals("$site/nguon/luu.html", shadowOf(viewNews).nextStartedActivity.dataString)

        shadowOf(viewNews).clickMenuItem(R.id.save_news)
        assertEquals("Đã lưu tin tức thành công", ShadowToast.getTextOfLatestToast())
        // A fresh DatabaseHandler on the same context reads back exactly the one saved title.
        assertEquals(listOf("Tin mẫu"), DatabaseHandler(context).viewSavedNews().map { it!!.title })
    }

    @Test
    fun savedNewsEntryWithNothingSavedSaysSo() {
        val activity = startMain()
        val drawer = activity.findViewById<RecyclerView>(R.id.list_view_inside_nav)
        // The drawer has four entries once the menu has loaded; index 3 is the saved-news entry.
        waitUntil { drawer.adapter?.itemCount == 4 }
        activity.tap(drawer, 3)
        waitUntil { activity.shownText("Bạn chưa lưu tin tức nào") != null }
        assertEquals("SAVE", activity.cat)
    }

    @Test
    fun savedNewsControlShowsTheSavedNewestFirstAndOpensThemWithoutAFetch() {
        val db = DatabaseHandler(context)
        db.addNews(news("Tin cũ", "<p>cũ</p>"))
        // The sleep separates the two saves in time, so the newest-first order checked below
        // cannot rest on a tie.
        Thread.sleep(1000)
        db.addNews(news("Tin mới", "<p>mới</p>"))
        val activity = startMain()

        activity.findViewById<View>(R.id.btnSave).performClick()
        // The saved list is a plain NewsAdapter, while the network list is a NewsAdapterV2.
        // Checking both conditions tells the two apart while waiting.
        waitUntil { activity.recyclerViewNews!!.adapter is NewsAdapter && activity.recyclerViewNews!!.adapter !is NewsAdapterV2 }
        val saved = (activity.recyclerViewNews!!.adapter as NewsAdapter).dataSource.map { it!!.title }
        assertEquals(listOf("Tin mới", "Tin cũ"), saved)
        assertEquals("TIN ĐÃ LƯU", activity.findViewById<Toolbar>(R.id.toolbar).title)

        val viewNews = viewNews(activity.tap(activity.recyclerViewNews!!, 0)!!)
        assertEquals("<p>mới</p>", shadowOf(viewNews.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun savedNewsWithoutTheirTableReadAsNone() {
        val db = DatabaseHandler(context)
        // Even without NEWSTable, viewSavedNews returns an empty list instead of failing.
        db.writableDatabase.execSQL("DROP TABLE NEWSTable")
        assertEquals(0, db.viewSavedNews().size)
    }
}
