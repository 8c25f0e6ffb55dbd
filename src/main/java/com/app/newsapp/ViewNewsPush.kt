/*
 * Shows a news item opened from a push notification, whose fields arrive as separate intent extras
 * instead of a serialized object. onCreate starts the banner ad and shows a loading view, then
 * builds the detail URL with Contant.getUrlDetail. A background thread fetches that URL with
 * HttpHelper and parses the reply with Gson into NewsDetailModel. It then builds the NewsModel
 * from the extras plus the fetched HTML and source link. On the UI thread it loads the HTML into
 * webView_push and hides the loader. The menu handlers read news, which the worker thread writes,
 * and they return early until it is set. Unlike ViewNews, no interstitial ad is involved.
 */
package com.app.newsapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.newsapp.Contants.Contant
import com.app.newsapp.Models.NewsDetailModel
import com.app.newsapp.Models.NewsModel
import com.app.newsapp.helper.DatabaseHandler
import com.app.newsapp.helper.HttpHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlinx.android.synthetic.main.activity_view_news_push.*

class ViewNewsPush : AppCompatActivity() {
    var news: NewsModel? = null
    var dbHandler: DatabaseHandler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_news_push);
        // The SDK is initialized before the first banner request, and the completion callback is
        // ignored.
        MobileAds.initialize(this, {})
        val adRequest = AdRequest.Builder().build()
        adView2.loadAd(adRequest)
        adView2.adListener = object : AdListener() {}

        // Stays visible until the worker thread's UI callback hides it, including when the fetch
        // failed.
        loadhtmlpush.visibility = View.VISIBLE
        dbHandler = DatabaseHandler(this)
        // getStringExtra gives null for a missing key. app_link and app_category are forced with
        // !! below, and app_category_name is forced too, so those three extras must be present.
        val app_category =  intent!!.getStringExtra("app_category");
        val app_category_name = intent!!.getStringExtra("app_category_name");
        val app_title = intent!!.getStringExtra("app_title");
        val app_link = intent!!.getStringExtra("app_link");
        val app_link_image = intent!!.getStringExtra("app_link_image");
        val app_shortdes = intent!!.getStringExtra("app_shortdes");
        val app_date = intent!!.getStringExtra("app_date");
        // A missing flag counts as not a video.
        val app_isvideo = intent!!.getBooleanExtra("app_isvideo", false)
        val app_subcat = intent!!.getStringExtra("app_subcat")

        title = app_category_name

        // The link, category, a fixed 0 and the video flag all shape the request URL, which is
        // built on the main thread before the worker starts.
        var url = Contant.getUrlDetail(app_link!!, app_category!!, 0, app_isvideo)
        // The detail is fetched off the main thread. A failed fetch (null from Gson) or a reply
        // that isn't JSON leaves the page empty.
        Thread(Runnable {
            // This is a blocking network call, which is why it runs on its own thread; views must
            // not be touched here.
            val jsonResultDetail = HttpHelper.GetStringByUrl(url)
            val objdetail = try {
                Gson().fromJson(jsonResultDetail, NewsDetailModel::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            // set before the page shows, so the menu has it from then on
            news = NewsModel(app_title, app_link_image, app_shortdes, app_date, app_category_name!!,
                    app_link, app_isvideo, false, objdetail?.html, objdetail?.link_Source, app_subcat, true, "")
            // View changes must happen on the main thread, so the load and the loader hiding are
            // posted there.
            runOnUiThread( {
                // objdetail?.html is null when the fetch or parse failed.
                webView_push.loadDataWithBaseURL(null, objdetail?.html, "text/html", "UTF-8", null);
                loadhtmlpush.visibility = View.GONE
            })
        }).start()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail_news, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu acts on news, which is there once the detail has come.
        if (news == null) {
            return super.onOptionsItemSelected(item)
        }
        val id = item.itemId
        // The shared body is a fixed text with the title as subject, and no link is included.
        if (id == R.id.share) {
            var intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "Tin tức Công Nghệ")
            intent.putExtra(Intent.EXTRA_SUBJECT, news!!.title)
            startActivity(Intent.createChooser(intent, "Chia sẻ"))
        } else if (id == R.id.go_main_page) {
            // news.link is parsed here, while ViewNews opens linkSource.
            var webpage: Uri = Uri.parse(news!!.link)
            var intent = Intent(Intent.ACTION_VIEW, webpage)
            // Chrome is preferred; without it the package is cleared and any viewer app may handle
            // the link.
            intent.setPackage("com.android.chrome")
            try {
                startActivity(intent);
            } catch (e: ActivityNotFoundException) {
                intent.setPackage(null);
                startActivity(intent);
                println(e.message)
            }
        } else if (id == R.id.save_news) {
            try {
                // The early return above guarantees news is set here, but the saved object may
                // hold a null html if the fetch failed.
                dbHandler!!.addNews(news)
                Toast.makeText(this, "Đã lưu tin tức thành công", Toast.LENGTH_LONG).show()
            } catch (e: SQLiteException) {
                println(e.message)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
