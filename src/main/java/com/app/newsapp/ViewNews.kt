/*
 * Shows one news item, passed whole in the intent, as an HTML page inside a WebView, with a banner
 * ad and an interstitial ad. onCreate reads the serialized NewsModel under "OBJNEWS", sets the
 * screen title, turns on scripting in the WebView and loads the item's stored HTML, then starts
 * loading both ads. The menu handlers all act on that same news object: share its title and source
 * link, open the source page in a browser, or save it through DatabaseHandler. The interstitial is
 * loaded once in onCreate and is shown after a share or save only if it has finished loading.
 */
package com.app.newsapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.newsapp.Models.NewsModel
import com.app.newsapp.helper.DatabaseHandler
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

@Suppress("DEPRECATION")
class ViewNews : AppCompatActivity() {
    /**
     * Set once in onCreate from the intent extra; onCreate dereferences it with !!, so the
     * starting intent must carry a NewsModel under "OBJNEWS".
     */
    var news : NewsModel? = null
    private lateinit var mAdView : AdView
    private lateinit var mInterstitialAd: InterstitialAd
    var html = ""
    var dbHandler: DatabaseHandler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_news)
        val webView : WebView = findViewById(R.id.webView)
        dbHandler = DatabaseHandler(this)
        // The key and type must match what the sending screen put in; a missing extra gives null
        // here.
        news = intent.getSerializableExtra("OBJNEWS") as NewsModel?
        // Prefer the sub category as the title, fall back to the news title
        var subCat: String?
        if (news!!.subCat != null && news!!.subCat != ""){
            subCat = news!!.subCat
        } else {
            subCat = news!!.title
        }
        title = subCat
        // The stored HTML runs with scripts and DOM storage turned on, and its scripts may open
        // windows without a user gesture.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // mixedContentMode only exists from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // With a null base URL, relative links inside the HTML have no page to resolve against.
        webView.loadDataWithBaseURL(null, news!!.html, "text/html", "UTF-8", null)
        mAdView = findViewById(R.id.adView3)
        var adRequest : AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {}
        // Loaded here once; the share and save handlers check isLoaded instead of waiting for it.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitial_ad_unit_id)
        var adRequestInterstital : AdRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequestInterstital)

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
        val id = item.itemId
        if (id == R.id.share) {
            var intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // The shared text is the title and the source link on separate lines, so a receiving
            // app gets a clickable link.
            intent.putExtra(Intent.EXTRA_TEXT, "${news!!.title}\n${news!!.linkSource}")
            intent.putExtra(Intent.EXTRA_SUBJECT, news!!.title)
            startActivity(Intent.createChooser(intent, "Chia sẻ"))
            // The ad is shown right after the chooser is started, not after the user picks a
            // target.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        } else if (id == R.id.go_main_page) {
            var webpage: Uri = Uri.parse(news!!.linkSource)
            var intent = Intent(Intent.ACTION_VIEW, webpage)
            // Chrome is tried first; if it is not installed, startActivity throws, the package
            // restriction is cleared, and the same link goes to any app that can view it.
            intent.setPackage("com.android.chrome")
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                intent.setPackage(null);
                startActivity(intent);
                println(e.message)
            }
        } else if (id == R.id.save_news) {
            try {
                // A SQLiteException is printed and swallowed, so the success toast only appears
                // when addNews returns normally.
                dbHandler!!.addNews(news)
                Toast.makeText(this, "Đã lưu tin tức thành công", Toast.LENGTH_LONG).show()
            } catch (e: SQLiteException) {
                println(e.message)
            }
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        }
        // Handled items still fall through to the superclass, which also serves the home button.
        return super.onOptionsItemSelected(item)
    }
}
