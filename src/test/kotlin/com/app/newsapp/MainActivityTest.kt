/*
 * Robolectric tests of MainActivity. They cover the drawer menu and its fallback, the home list
 * (header, rows, footer) and hidden categories, and the empty view. They also cover a drawer tap
 * switching category, paging on scroll, pull-to-refresh, the exit prompt on Back and the offline
 * toolbar mark. Loading runs on worker threads, so each test waits on visible state before
 * asserting.
 */
package com.app.newsapp

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.newsapp.Adapters.NewsAdapterV2
import com.app.newsapp.Models.CategoryModel
import com.app.newsapp.helper.DatabaseHandler
import com.google.gson.JsonPrimitive
import newsbackend.NewsBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startHost()

    @Test
    fun drawerShowsTheBackEndMenuAndTheSavedNewsEntry() {
        assertEquals(listOf("Công nghệ", "Thể thao", "Thế giới", "TIN ĐÃ LƯU"), startMain().drawerNames())
    }

    @Test
    fun aMenuReplyThatDoesNotParseGivesTheFallbackMenu() {
        // The menu entry is swapped for a JSON string that cannot be read as a menu list. The
        // finally block restores the original, so later tests see the normal menu.
        val menu = NewsBackend.data.get("menu")
        NewsBackend.data.add("menu", JsonPrimitive("<html>"))
        try {
            assertEquals(listOf("TIN ĐÃ LƯU"), startMain().drawerNames())
        } finally {
            NewsBackend.data.add("menu", menu)
        }
    }

    @Test
    fun homeListShowsHeaderRowsAndFooterWithoutHiddenCategories() {
        val db = DatabaseHandler(context)
        db.addCat(arrayListOf(CategoryModel(0, "", "Điện thoại"), CategoryModel(0, "", "Internet")))
        // With Internet switched off, only Điện thoại news remains: one header, one row, then the
        // footer.
        db.updateCat(db.viewCat().first { it.name == "Internet" }.copy(is_Show = false))

        val activity = startMain()

        assertEquals(listOf("header Điện thoại gập mới ra mắt", "Giá điện thoại giảm mạnh cuối năm", "footer"), activity.shownRows())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_view_page).visibility)
    }

    @Test
    fun homeCategoryWithoutNewsShowsTheEmptyView() {
        // Makes the-gioi the home category; it has no news, so the adapter holds 0 items and the
        // empty view shows.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.setting_catishome_key), "the-gioi").commit()
        val activity = startMain()
        assertEquals(0, activity.recyclerViewNews!!.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_view_page).visibility)
    }

    @Test
    fun drawerTapLoadsThatCategoryAndSetsTheTitle() {
        val activity = startMain()
        activity.drawerNames()
        val drawer = activity.findViewById<RecyclerView>(R.id.list_view_inside_nav)
        // page is set to 2 first, so the later assertion proves the tap resets it to 1.
        activity.page = 2
        drawer.holderAt(1).itemView.performClick()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        waitUntil { toolbar.title == "THỂ THAO" }

        assertEquals(1, activity.page)
        assertEquals("the-thao", activity.cat)
        assertEquals("header Đội tuyển thắng trận mở màn", activity.shownRows().first())
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageThenRollsBackOnAnEmptyOne() {
        val activity = startMain()
        val list = activity.recyclerViewNews!!
        // The first page has 5 items: header, three rows, footer. Scrolling near the end loads
        // page 2, which appends four rows: 5 + 4 = 9 items, and index 5 is the first new row.
        list.smoothScrollToPosition(4)
        waitUntil { list.adapter!!.itemCount == 9 }
        assertEquals(2, activity.page)
        assertEquals("Cáp quang biển được sửa xong", (list.adapter as NewsAdapterV2).dataSource[5]!!.title)

        // The next page comes back empty: a message shows, page is rolled back to 2 and the count
        // stays at 9.
        list.smoothScrollToPosition(8)
        waitUntil { activity.shownText("Hết tin tức để tải :(") != null }
        assertEquals(2, activity.page)
        assertEquals(9, list.adapter!!.itemCount)
    }

    @Test
    fun pullToRefreshLoadsPageOneAgain() {
        val activity = startMain()
        val first = activity.model
        activity.page = 2
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called directly.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        // A refresh installs a new adapter, so an adapter that is no longer first marks the reload
        // as done.
        waitUntil { activity.recyclerViewNews!!.adapter !== first }

        assertEquals(1, activity.page)
        // Page 1 again: header, three rows and footer make 5 items.
        assertEquals(5, activity.recyclerViewNews!!.adapter!!.itemCount)
    }

    @Test
    fun backAsksBeforeLeavingAndThoatLeaves() {
        val activity = startMain()
        // The first Back only shows the prompt with its Thoát action; the activity keeps running
        // until that action is tapped.
        activity.onBackPressed()
        waitUntil { activity.shownText("Bạn có muốn thoát ứng dụng?") != null }
        assertTrue(!activity.isFinishing)

        activity.shownText("Thoát")!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goingOfflineIsRecordedAndMarksTheToolbar() {
        val activity = startMain()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the broadcast makes ConnectionLiveData post false.
        // ConnectionObserver stores that in isConneted and sets a toolbar subtitle.
        @Suppress("DEPRECATION")
        shadowOf(connectivity).setActiveNetworkInfo(null)
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { !activity.isConneted }
        assertNotNull(toolbar.subtitle)
    }
}
