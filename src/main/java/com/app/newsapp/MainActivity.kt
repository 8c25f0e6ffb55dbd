/*
 * Runs the main news screen: a drawer lists categories loaded from the menu service, and the news
 * list shows one category, cat, page by page, or the saved items when cat is "SAVE". onCreate
 * forwards a push intent to ViewNewsPush, then wires the list, drawer, item clicks, connection
 * changes and pull-to-refresh. initializeRecyclerView must run before hookLoadMoreListener and the
 * click wiring, which use recyclerViewNews!!, and InitLstCat before fillRecyclerView, whose fetch
 * filters by strLstCat. Pages are fetched on background threads and reach the views through
 * runOnUiThread or a post. The load-more tasks read and change cat, page, rowsArrayList, model and
 * the loading flags directly.
 */
package com.app.newsapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.newsapp.Adapters.MenuAdapter
import com.app.newsapp.Adapters.MyHeaderItemHolder
import com.app.newsapp.Adapters.MyViewHolder
import com.app.newsapp.Adapters.NewsAdapter
import com.app.newsapp.Adapters.NewsAdapterV2
import com.app.newsapp.Adapters.NewsFooter
import com.app.newsapp.Contants.Contant
import com.app.newsapp.Models.MenuModel
import com.app.newsapp.Models.NewsDetailModel
import com.app.newsapp.Models.NewsModel
import com.app.newsapp.helper.ConnectionLiveData
import com.app.newsapp.helper.DatabaseHandler
import com.app.newsapp.helper.HttpHelper
import com.app.newsapp.helper.OnItemClickListener
import com.app.newsapp.helper.addOnItemClickListener
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MainActivity : AppCompatActivity() {

    lateinit var mDrawerToggle: ActionBarDrawerToggle
    var recyclerView: RecyclerView? = null
    var recyclerViewNews: RecyclerView? = null
    /**
     * Holds the items behind the current list. In the NewsAdapterV2 path it is the fetched page
     * without its header item, and LoadMore2Task appends later pages to it. In the
     * initScrollListener path a trailing null stands for the progress row. It stays null until a
     * fetch returns items or saved news are read.
     */
    var rowsArrayList: ArrayList<NewsModel?>? = null
    /**
     * Adapter for the saved-news list, and for the older load-more path in loadMore and
     * LoadMoreTask.
     */
    var recyclerViewAdapter: NewsAdapter? = null
    var dbHandler: DatabaseHandler? = null
    lateinit var mAdView: AdView
    lateinit var snackbar: Snackbar
    internal lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * True for 1000 ms after a back press; any further press in that window does nothing.
     */
    var doubleBackToExitPressedOnce = false
    /**
     * Guard for the initScrollListener path; it is set after loadMore starts and cleared by
     * LoadMoreTask.
     */
    var isLoading = false
    /**
     * Comma-terminated names built by InitLstCat, for example "A,B,", that GetNews matches each
     * item's subCat against.
     */
    var strLstCat = ""
    /**
     * One-based page of cat last requested. A menu choice or a refresh resets it to 1, the
     * load-more tasks raise it, and LoadMore2Task puts it back when a page comes back empty.
     */
    var page = 1
    /**
     * Adapter for the header-and-items list. Each first-page fetch replaces it with a new
     * instance, so load-more code must read it through this field at the time it runs.
     */
    lateinit var model: NewsAdapterV2
    /**
     * Key of the shown category; "SAVE" selects the locally saved news instead of a server fetch.
     */
    var cat = ""
    /**
     * Checked together with isLoading before the older path loads another page.
     */
    var isConneted = true
    @JvmField var loading = false
    @JvmField var hasMore = true

    /**
     * Back never finishes the activity here, because super.onBackPressed isn't called. The first
     * press shows a snackbar whose action runs ExitClickListener, and presses within the next 1000
     * ms return at once.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            return
        }

        this.doubleBackToExitPressedOnce = true

        val snackbar = Snackbar.make(this.findViewById(R.id.lstView_News), "Bạn có muốn thoát ứng dụng?", Snackbar.LENGTH_LONG)
                .setAction("Thoát", ExitClickListener())
        snackbar.setActionTextColor(Color.YELLOW).show()

        // Handler() binds to the looper of the calling thread, the main one for back presses, so
        // the flag is reset there after 1000 ms.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 1000)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Default category; it is replaced below by the push category or by the stored preference.
        cat = getString(R.string.setting_catishome_value)
        // a push notification may carry a news item to open directly
        val push_app_category = getIntent().getStringExtra("app_category")
        val push_app_category_name = getIntent().getStringExtra("app_category_name")
        val push_app_title = getIntent().getStringExtra("app_title")
        val push_app_link = getIntent().getStringExtra("app_link")
        val push_app_isvideo = getIntent().getBooleanExtra("app_isvideo", false)
        val push_app_link_image = getIntent().getStringExtra("app_link_image")
        val push_app_subcat = getIntent().getStringExtra("app_subcat")
        val push_app_date = getIntent().getStringExtra("app_date")
        val push_short_des = getIntent().getStringExtra("app_shortdes")
        // A push item is forwarded only when category, category name, title and link are all
        // present. The other extras are copied even when null, and isvideo defaults to false. This
        // screen is still built below, so it sits under ViewNewsPush.
        if (push_app_category != null && push_app_category_name != null && push_app_title != null && push_app_link != null) {
            var pushIntent = Intent(this, ViewNewsPush::class.java)
            pushIntent.putExtra("app_category", push_app_category)
            pushIntent.putExtra("app_category_name", push_app_category_name)
            pushIntent.putExtra("app_title", push_app_title)
            pushIntent.putExtra("app_link", push_app_link)
            pushIntent.putExtra("app_isvideo", push_app_isvideo)
            pushIntent.putExtra("app_link_image", push_app_link_image)
            pushIntent.putExtra("app_subcat", push_app_subcat)
            pushIntent.putExtra("app_date", push_app_date)
            pushIntent.putExtra("app_shortdes", push_short_des)
            startActivity(pushIntent)
        }

        // Logs the standard app_open event with ITEM_ID KEY_INIT each time onCreate runs.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "KEY_INIT")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle)

        // Must exist before InitLstCat and the saved-news branches, which call dbHandler!!.
        dbHandler = DatabaseHandler(this)
        //ads
        MobileAds.initialize(this, InitCompleteListener())
        mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest);
        // A later menu choice replaces this listener with an inline one that only prints ad
        // events.
        mAdView.adListener = AdLoadListener()
        //---
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll turns off every StrictMode thread check, so disk or network work done on
            // the main thread isn't stopped by the thread policy.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }

        recyclerView = findViewById<RecyclerView>(R.id.list_view_inside_nav)
        val layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        // A push category takes precedence over the stored home-category preference. If no
        // preference is stored, the same default string set above is used.
        if (push_app_category != null) {
            cat = push_app_category
        } else {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            cat = prefs.getString(getString(R.string.setting_catishome_key), getString(R.string.setting_catishome_value))!!
        }
        // GetMenu returns at once and the drawer is filled later from an OkHttp callback, so the
        // drawer can be empty for a short time.
        GetMenu()
        this.initializeRecyclerView()
        // categories whose news items are left out of the lists
        this.strLstCat = this.InitLstCat()
        // Starts the first-page fetch on a background thread, using cat as chosen just above and
        // page 1.
        this.fillRecyclerView()
        // Attaches the scroll check that starts loadMore2 when the end of the list is reached.
        this.hookLoadMoreListener()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // SaveClickListener sets cat to "SAVE" and runs SaveTask on a new thread.
        findViewById<View>(R.id.btnSave).setOnClickListener(SaveClickListener(this))

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        mDrawerToggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(mDrawerToggle)
        mDrawerToggle.syncState()

        mDrawerToggle.setToolbarNavigationClickListener {
            if (mDrawerToggle.isDrawerIndicatorEnabled) {
                onBackPressed()
            }
        }
        // Menu rows must be MenuAdapter.MyViewHolder, because the cast throws for any other
        // holder. A choice resets paging, requests a new ad, logs SELECT_MENU and then rebuilds
        // the list for the chosen key.
        recyclerView!!.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                // view is the clicked row, so its parent is the RecyclerView that holds it.
                val mRecyclerView = view.parent as RecyclerView
                val myViewHolder = mRecyclerView.findViewHolderForAdapterPosition(position) as MenuAdapter.MyViewHolder
                // reset page to 1 for menu change
                page = 1
                cat = myViewHolder.key
                //-- ads
                val adRequest = AdRequest.Builder().build()
                // Each menu choice requests a fresh banner ad.
                mAdView.loadAd(adRequest)
                // Replaces the listener set in onCreate with one that only prints each ad event.
                mAdView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        println("onAdLoaded")
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        println("onAdFailedToLoad")
                    }

                    override fun onAdOpened() {
                        println("onAdOpened")
                    }

                    override fun onAdClicked() {
                        println("onAdClicked")
                    }

                    override fun onAdLeftApplication() {
                        println("onAdLeftApplication")
                    }

                    override fun onAdClosed() {
                        println("onAdClosed")
                    }
                }
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, myViewHolder.key)
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, myViewHolder.title)
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SELECT_MENU")
                mFirebaseAnalytics.logEvent("SELECT_MENU", bundle)
                //--
                drawer.closeDrawer(GravityCompat.START, false)

                // The progress overlay stays visible until the list is rebuilt, and each branch
                // below hides it again.
                val llProgressBar = findViewById<View>(R.id.llProgressBar)
                llProgressBar.visibility = View.VISIBLE

                // cat now holds the chosen key; "SAVE" is the saved-news entry that GetMenu
                // appends to every menu.
                if (cat == "SAVE") {
                    // Saved news come from the database without a network fetch and are shown
                    // through NewsAdapter rather than NewsAdapterV2.
                    rowsArrayList = dbHandler!!.viewSavedNews()
                    recyclerViewAdapter = NewsAdapter(rowsArrayList!!)
                    runOnUiThread(Runnable {

                        recyclerViewNews!!.adapter = recyclerViewAdapter
                        // An empty saved list shows a snackbar instead of the empty-page view.
                        if (recyclerViewNews!!.adapter!!.itemCount == 0) {
                            Snackbar.make(this@MainActivity.findViewById(R.id.lstView_News), "Bạn chưa lưu tin tức nào", Snackbar.LENGTH_LONG).show()
                        }

                        llProgressBar.visibility = View.GONE
                        toolbar.setTitle(myViewHolder.title.toUpperCase())
                    })
                } else {
                    // Builds the first page the same way fillRecyclerView does, but the UI step is
                    // written inline so it can also set the toolbar title.
                    Thread(Runnable {
                        val list = GetNews(cat, page.toString())
                        model = NewsAdapterV2()
                        // Example: a page of 10 items makes item 0 the header and items 1 to 9 the
                        // body, and rowsArrayList then holds those 9. An empty page leaves the new
                        // model unfilled, and rowsArrayList keeps its previous contents.
                        if (list.size > 0) {
                            // GetNews returns no null entries, so list[0]!! holds whenever the
                            // list isn't empty.
                            val header = list[0]!!
                            list.removeAt(0)
                            model.header = header
                            model.setItems(list)
                            model.footer = NewsFooter()
                            rowsArrayList = list
                        }

                        runOnUiThread(Runnable {
                            // Setting the new adapter drops the old rows, including any that
                            // LoadMore2Task loaded.
                            recyclerViewNews!!.adapter = model
                            llProgressBar.visibility = View.GONE
                            // The fresh adapter's itemCount decides whether the list or the
                            // empty-page view is shown.
                            if (model.itemCount == 0) {
                                this@MainActivity.findViewById<View>(R.id.empty_view_page).visibility = View.VISIBLE
                            } else {
                                this@MainActivity.findViewById<View>(R.id.empty_view_page).visibility = View.GONE
                            }
                            toolbar.setTitle(myViewHolder.title.toUpperCase())
                        })
                    }).start()
                }
            }
        })
        // Each kind of row opens differently. MyViewHolder and MyHeaderItemHolder rows open in a
        // browser or in ViewNews, and NewsAdapter.MyViewHolder rows always open in ViewNews. Any
        // other row only hides the progress bar again.
        recyclerViewNews!!.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                val mRecyclerView = view.parent as RecyclerView
                val llProgressBar = findViewById<View>(R.id.llProgressBar)
                llProgressBar.visibility = View.VISIBLE
                // The setting is read on each click, so a change in settings applies to the next
                // tap.
                val is_open_browser = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).getBoolean("is_open_browser", false)
                // Holders are looked up by adapter position. The kinds are tested in this order
                // and at most one branch runs.
                if (mRecyclerView.findViewHolderForAdapterPosition(position) is MyViewHolder) {
                    val myViewHolder = mRecyclerView.findViewHolderForAdapterPosition(position) as MyViewHolder
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, myViewHolder.link)
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SELECT_NEWS")
                    mFirebaseAnalytics.logEvent("SELECT_NEWS", bundle)
                    //open external browswer
                    if (is_open_browser) {
                        // The page is fetched off the main thread, as the detail below is; the
                        // snackbar and the progress bar are posted back.
                        Thread(Runnable {
                            // the article page redirects through replace("..."); take that target url
                            val regex = Regex("((replace\\(\")([\\s\\S]*?))\"")
                            // An empty string from GetStringByUrl counts as a failed fetch.
                            val html = HttpHelper.GetStringByUrl(myViewHolder.link)
                            if (html == "") {
                                this@MainActivity.runOnUiThread(Runnable {
                                    val snackbar = Snackbar.make(findViewById(R.id.lstView_News), "Không tìm thấy liên kết. Vui lòng thử lại", Snackbar.LENGTH_SHORT)
                                    snackbar.show()
                                    llProgressBar.visibility = View.GONE
                                })
                                return@Runnable
                            }
                            // Group 3 is the lazy text between replace(" and the next quote,
                            // newlines included: for a page holding replace("X") it is X. Only the
                            // first match is used.
                            val match = regex.find(html)
                            // A page without the redirect opens the article link itself, as the
                            // detail fallback below does.
                            val mobile_url = match?.groups?.get(3)?.value ?: myViewHolder.link
                            // Tries the Chrome package first and falls back to any app that
                            // handles ACTION_VIEW for the URL.
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(mobile_url))
                            i.setPackage("com.android.chrome")
                            try {
                                startActivity(i)
                            } catch (e: ActivityNotFoundException) {
                                // Chrome is probably not installed
                                i.setPackage(null)
                                startActivity(i)
                            }
                            this@MainActivity.runOnUiThread(Runnable {
                                val llProgressBar = findViewById<View>(R.id.llProgressBar)
                                llProgressBar.visibility = View.GONE
                            })
                        }).start()
                        // The browser path ends here; the detail fetch below runs only when
                        // is_open_browser is off.
                        return
                    }
                    //--
                    Thread(Runnable {
                        // Saved items already hold their html and linkSource, so the detail is
                        // fetched only for other categories.
                        if(cat!="SAVE"){
                            // The video flag passed to Contant.getUrlDetail is whether the row's
                            // video badge is VISIBLE.
                            val url = Contant.getUrlDetail(myViewHolder.link,cat,0,myViewHolder.txtIsVideo.visibility==View.VISIBLE)
                            val data_stringify = HttpHelper.GetStringByUrl(url)
                            // Gson returns null for an empty response, so nm == null also covers a
                            // failed fetch, and a reply that isn't JSON is taken as null too. The
                            // article is then opened in a browser instead of ViewNews.
                            val nm = try {
                                Gson().fromJson<NewsDetailModel>(data_stringify, NewsDetailModel::class.java)
                            } catch (e: JsonSyntaxException) {
                                null
                            }
                            // Without a detail model, the article link's page is searched for the
                            // same replace("...") target as in the browser path.
                            if(nm == null){
                                val regex = Regex("((replace\\(\")([\\s\\S]*?))\"")
                                val html = HttpHelper.GetStringByUrl(myViewHolder.link)
                                try {
                                    val match = regex.find(html)
                                    val mobile_url = match!!.groups[3]!!.value
                                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(mobile_url))
                                    i.setPackage("com.android.chrome")
                                    try {
                                        startActivity(i)
                                    } catch (e: ActivityNotFoundException) {
                                        // Chrome is probably not installed
                                        i.setPackage(null)
                                        startActivity(i)
                                    }
                                    this@MainActivity.runOnUiThread(Runnable {
                                        val llProgressBar = findViewById<View>(R.id.llProgressBar)
                                        llProgressBar.visibility = View.GONE
                                    })
                                }catch (e: KotlinNullPointerException){
                                    val mobile_url = myViewHolder.link
                                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(mobile_url))
                                    i.setPackage("com.android.chrome")
                                    try {
                                        startActivity(i)
                                    } catch (e: ActivityNotFoundException) {
                                        // Chrome is probably not installed
                                        i.setPackage(null)
                                        startActivity(i)
                                    }
                                    this@MainActivity.runOnUiThread(Runnable {
                                        val llProgressBar = findViewById<View>(R.id.llProgressBar)
                                        llProgressBar.visibility = View.GONE
                                    })
                                }
                                // Skips ViewNews, since the article was handed to a browser.
                                return@Runnable
                            }
                            // Stored on the holder so that the NewsModel built below picks them
                            // up.
                            myViewHolder.html = nm.html
                            myViewHolder.linkSource = nm.link_Source
                        }
                        // The NewsModel is rebuilt from what the row shows. Title, description,
                        // date and subcategory come from its TextViews, and the video flag is true
                        // unless the badge is GONE. isAlbum and showMoreInfo are always false.
                        val detailIntent = Intent(view.context, ViewNews::class.java)
                        val obj = NewsModel(myViewHolder.txtTile.text as String, myViewHolder.linkImage, myViewHolder.txtDes.text as String,
                                myViewHolder.txtDate.text as String, myViewHolder.source, myViewHolder.link,
                                myViewHolder.txtIsVideo.visibility != View.GONE, false, myViewHolder.html, myViewHolder.linkSource,
                                myViewHolder.txtSubCat.text as String, false, myViewHolder.sourceImage)

                        // Sent under the key OBJNEWS. Starting the activity and hiding the
                        // progress bar are posted to the UI thread together.
                        detailIntent.putExtra("OBJNEWS", obj)
                        this@MainActivity.runOnUiThread(Runnable {
                            startActivity(detailIntent)
                            val llProgressBar = findViewById<View>(R.id.llProgressBar)
                            llProgressBar.visibility = View.GONE
                        })
                    }).start()
                } else if (mRecyclerView.findViewHolderForAdapterPosition(position) is MyHeaderItemHolder) {
                    // Header rows take the same two paths as body rows. Only the logged
                    // CONTENT_TYPE differs, and the event is still SELECT_NEWS.
                    val myViewHolder = mRecyclerView.findViewHolderForAdapterPosition(position) as MyHeaderItemHolder
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, myViewHolder.link)
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SELECT_NEWS_HEADER")
                    mFirebaseAnalytics.logEvent("SELECT_NEWS", bundle)
                    //open external browswer
                    if (is_open_browser) {
                        Thread(Runnable {
                            val regex = Regex("((replace\\(\")([\\s\\S]*?))\"")
                            val html = HttpHelper.GetStringByUrl(myViewHolder.link)
                            if (html == "") {
                                this@MainActivity.runOnUiThread(Runnable {
                                    val snackbar = Snackbar.make(findViewById(R.id.lstView_News), "Không tìm thấy liên kết. Vui lòng thử lại", Snackbar.LENGTH_SHORT)
                                    snackbar.show()
                                    llProgressBar.visibility = View.GONE
                                })
                                return@Runnable
                            }
                            val match = regex.find(html)
                            val mobile_url = match?.groups?.get(3)?.value ?: myViewHolder.link
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(mobile_url))
                            i.setPackage("com.android.chrome")
                            try {
                                startActivity(i)
                            } catch (e: ActivityNotFoundException) {
                                // Chrome is probably not installed
                                i.setPackage(null)
                                startActivity(i)
                                println(e.message)
                            }
                            this@MainActivity.runOnUiThread(Runnable {
                                val llProgressBar = findViewById<View>(R.id.llProgressBar)
                                llProgressBar.visibility = View.GONE
                            })
                        }).start()
                        return
                    }
                    //--
                    Thread(Runnable {
                        if(cat!="SAVE"){
                            val url = Contant.getUrlDetail(myViewHolder.link,cat,0,myViewHolder.txtIsVideo.visibility==View.VISIBLE)
                            val data_stringify = HttpHelper.GetStringByUrl(url)
                            val nm = try {
                                Gson().fromJson<NewsDetailModel>(data_stringify, NewsDetailModel::class.java)
                            } catch (e: JsonSyntaxException) {
                                null
                            }
                            if(nm == null){
                                val regex = Regex("((replace\\(\")([\\s\\S]*?))\"")
                                val html = HttpHelper.GetStringByUrl(myViewHolder.link)
                                try {
                                    val match = regex.find(html)
                                    val mobile_url = match!!.groups[3]!!.value
                                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(mobile_url))
                                    i.setPackage("com.android.chrome")
                                    try {
                                        startActivity(i)
                                    } catch (e: ActivityNotFoundException) {
                                        // Chrome is probably not installed
                                        i.setPackage(null)
                                        startActivity(i)
                                    }
                                    this@MainActivity.runOnUiThread(Runnable {
                                        val llProgressBar = findViewById<View>(R.id.llProgressBar)
                                        llProgressBar.visibility = View.GONE
                                    })
                                }catch (e: KotlinNullPointerException){
                                    val mobile_url = myViewHolder.link
                                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(mobile_url))
                                    i.setPackage("com.android.chrome")
                                    try {
                                        startActivity(i)
                                    } catch (e: ActivityNotFoundException) {
                                        // Chrome is probably not installed
                                        i.setPackage(null)
                                        startActivity(i)
                                    }
                                    this@MainActivity.runOnUiThread(Runnable {
                                        val llProgressBar = findViewById<View>(R.id.llProgressBar)
                                        llProgressBar.visibility = View.GONE
                                    })
                                }
                                return@Runnable
                            }
                            myViewHolder.html = nm.html
                            myViewHolder.linkSource = nm.link_Source
                        }
                        val detailIntent = Intent(view.context, ViewNews::class.java)
                        val obj = NewsModel(myViewHolder.txtTile.text as String, myViewHolder.linkImage, myViewHolder.txtDes.text as String,
                                myViewHolder.txtDate.text as String, myViewHolder.source, myViewHolder.link,
                                myViewHolder.txtIsVideo.visibility != View.GONE, false, myViewHolder.html, myViewHolder.linkSource,
                                myViewHolder.txtSubCat.text as String, false, myViewHolder.sourceImage)

                        detailIntent.putExtra("OBJNEWS", obj)
                        this@MainActivity.runOnUiThread(Runnable {
                            startActivity(detailIntent)
                            val llProgressBar = findViewById<View>(R.id.llProgressBar)
                            llProgressBar.visibility = View.GONE
                        })
                    }).start()
                }else if (mRecyclerView.findViewHolderForAdapterPosition(position) is NewsAdapter.MyViewHolder) {
                    // Rows of the saved-news adapter never take the browser path, whatever
                    // is_open_browser holds.
                    val myViewHolder = mRecyclerView.findViewHolderForAdapterPosition(position) as NewsAdapter.MyViewHolder
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, myViewHolder.link)
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SELECT_CONTENT_SAVED")
                    mFirebaseAnalytics.logEvent("SELECT_NEWS", bundle)
                    Thread(Runnable {
                        if(cat!="SAVE"){
                            // Unlike the other row kinds, the raw reply is stored as html without
                            // being parsed into NewsDetailModel, and linkSource keeps the row's
                            // value.
                            val url = Contant.getUrlDetail(myViewHolder.link,cat,0,myViewHolder.txtIsVideo.visibility==View.VISIBLE)
                            val html = HttpHelper.GetStringByUrl(url)
                            myViewHolder.html = html

                        }
                        val detailIntent = Intent(view.context, ViewNews::class.java)
                        val obj = NewsModel(myViewHolder.txtTile.text as String, myViewHolder.linkImage, myViewHolder.txtDes.text as String,
                                myViewHolder.txtDate.text as String, myViewHolder.source, myViewHolder.link,
                                myViewHolder.txtIsVideo.visibility != View.GONE, false, myViewHolder.html, myViewHolder.linkSource,
                                myViewHolder.txtSubCat.text as String, false, myViewHolder.sourceImage)

                        detailIntent.putExtra("OBJNEWS", obj)
                        this@MainActivity.runOnUiThread(Runnable {
                            startActivity(detailIntent)
                            val llProgressBar = findViewById<View>(R.id.llProgressBar)
                            llProgressBar.visibility = View.GONE
                        })
                    }).start()
                }else {
                    // Footer or any other row: nothing opens, and the progress bar shown above is
                    // hidden again.
                    this@MainActivity.runOnUiThread(Runnable {
                        val llProgressBar = findViewById<View>(R.id.llProgressBar)
                        llProgressBar.visibility = View.GONE
                    })
                }


            }
        })
        // observe ties updates to this activity's lifecycle, so ConnectionObserver gets
        // connectivity changes only while the activity is started.
        ConnectionLiveData(this).observe(this, ConnectionObserver(this, toolbar))
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeColors(Color.WHITE)
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Saved news are reloaded in this call, while other categories restart from page 1
                // on a background thread.
                if (cat == "SAVE") {
                    rowsArrayList = dbHandler!!.viewSavedNews()
                    recyclerViewAdapter = NewsAdapter(rowsArrayList!!)
                    recyclerViewNews!!.adapter = recyclerViewAdapter
                    if (recyclerViewNews!!.adapter!!.itemCount == 0) {
                        Snackbar.make(this@MainActivity.findViewById(R.id.lstView_News), "Bạn chưa lưu tin tức nào", Snackbar.LENGTH_LONG).show()
                    }
                } else {
                    page = 1
                    this@MainActivity.fillRecyclerView()
                }
                // Cleared at once, before the background fetch started by fillRecyclerView has
                // finished.
                findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
            }
        })
    }

    // comma-separated names of the categories stored in the database
    fun InitLstCat(): String {
        var rootsArrayList = dbHandler!!.viewCat(true)
        val sb = StringBuilder()
        for (record in rootsArrayList) {
            // Each name is followed by a comma: names A and B give "A,B,", and no names give "",
            // which excludes nothing.
            sb.append(record.name).append(",")
        }

        return sb.toString()
    }

    /**
     * Called by the system for intents delivered to an existing instance; it uses the same
     * four-extra check as onCreate does with the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        // Unlike onCreate, this leaves cat and the list as they are and only forwards a complete
        // push to ViewNewsPush.
        super.onNewIntent(intent)
        val push_app_category = intent.getStringExtra("app_category")
        val push_app_category_name = intent.getStringExtra("app_category_name")
        val push_app_title = intent.getStringExtra("app_title")
        val push_app_link = intent.getStringExtra("app_link")
        val push_app_isvideo = intent.getBooleanExtra("app_isvideo", false)
        val push_app_link_image = intent.getStringExtra("app_link_image")
        val push_app_subcat = intent.getStringExtra("app_subcat")
        val push_app_date = intent.getStringExtra("app_date")
        val push_short_des = intent.getStringExtra("app_shortdes")

        if (push_app_category != null && push_app_category_name != null && push_app_title != null && push_app_link != null) {
            var pushIntent = Intent(this, ViewNewsPush::class.java)
            pushIntent.putExtra("app_category", push_app_category)
            pushIntent.putExtra("app_category_name", push_app_category_name)
            pushIntent.putExtra("app_title", push_app_title)
            pushIntent.putExtra("app_link", push_app_link)
            pushIntent.putExtra("app_isvideo", push_app_isvideo)
            pushIntent.putExtra("app_link_image", push_app_link_image)
            pushIntent.putExtra("app_subcat", push_app_subcat)
            pushIntent.putExtra("app_date", push_app_date)
            pushIntent.putExtra("app_shortdes", push_short_des)
            startActivity(pushIntent)
        }
    }

    /**
     * Must run before anything that uses recyclerViewNews!!: hookLoadMoreListener, the item-click
     * wiring and the load-more paths.
     */
    fun initializeRecyclerView() {
        recyclerViewNews = findViewById(R.id.lstView_News)
        // Tells RecyclerView that adapter changes don't alter its own size, so updates don't force
        // a layout of its parent.
        recyclerViewNews!!.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        recyclerViewNews!!.layoutManager = layoutManager
        recyclerViewNews!!.addItemDecoration(DividerItemDecoration(recyclerViewNews!!.context, DividerItemDecoration.VERTICAL))
    }

    /**
     * Fetches page `page` of cat on a new thread and builds a fresh NewsAdapterV2 with the first
     * item as header, the rest as items and a footer. It then runs FillRecyclerViewUiTask on the
     * UI thread.
     */
    fun fillRecyclerView() {
        Thread(Runnable {
            // cat and page are read when the thread runs, not when fillRecyclerView is called.
            val list = GetNews(cat, page.toString())
            model = NewsAdapterV2()
            if(list.size > 0){
                // the first item is shown as the header
                val header = list[0]!!
                list.removeAt(0)
                model.header = header
                model.setItems(list)
                model.footer = NewsFooter()
                rowsArrayList = list
            }

            // The UI task runs even for an empty page, with model left unfilled.
            this.runOnUiThread(FillRecyclerViewUiTask(this))
        }).start()
    }

    fun hookLoadMoreListener() {

        recyclerViewNews!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // childCount counts attached views, including partly visible ones.
                val visibleItemCount = recyclerView.childCount
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                // Example: with 21 items, the first visible at position 16 and 5 views attached,
                // 16 + 5 = 21 ≥ 21, so the end is reached. This runs on scroll-state changes, such
                // as a fling settling, not on every scrolled pixel.
                val end_reach = visibleItemCount + pastVisiblesItems >= totalItemCount
                // loading blocks a second request while one is pending; loadMore2 sets it and
                // LoadMore2Task clears it.
                if (!loading && end_reach) {
                    loadMore2()
                }
            }
        })
    }

    fun loadMore2() {
        // Set before the delay, so scroll events during the 1000 ms wait start no second load.
        loading = true
        // Handler() binds to the calling thread's looper, the main one for scroll callbacks.
        Handler().postDelayed(LoadMore2Delayed(this), 1000)
    }

    /**
     * Older load-more path. When the last fully visible row is the last entry of rowsArrayList and
     * isConneted is true, it calls loadMore and sets isLoading.
     */
    fun initScrollListener() {
        this.recyclerViewNews!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?

                if (!isLoading) {
                    if (linearLayoutManager != null) {
                        // rowsArrayList!! must be set by then. With 10 items, the load starts once
                        // row 9 is fully visible.
                        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == rowsArrayList!!.size - 1
                                && isConneted) {
                            loadMore()
                            // isLoading is set as soon as loadMore returns, well before the
                            // delayed fetch starts, so further scroll events don't start another
                            // load.
                            isLoading = true
                        }
                    }
                }
            }
        })
    }

    private fun loadMore() {
        // The add runs through post, after the current scroll callback ends, and
        // notifyItemInserted reports its index, which is the new last one.
        this.recyclerViewNews!!.post {
            // null item stands for the progress row
            rowsArrayList!!.add(null)
            recyclerViewAdapter!!.notifyItemInserted(rowsArrayList!!.size - 1)
        }

        val handler = Handler()
        // LoadMoreDelayed runs 1000 ms later on this thread's looper.
        handler.postDelayed(LoadMoreDelayed(this), 1000)
    }

    /**
     * Fetches one page of Cat and drops items whose subCat is one of the names in strLstCat. Any
     * exception, including a null item or a null subCat, is logged to Crashlytics and yields an
     * empty list, which callers treat as no news.
     */
    fun GetNews(Cat: String, Page: String = "1"): ArrayList<NewsModel?> {
        // Contant.getUrlMaster builds the list URL from Cat and Page. The fetch blocks the calling
        // thread, so fillRecyclerView and the menu click call this from a new Thread.
        var url = Contant.getUrlMaster(Cat, Page)
        var data4Search = HttpHelper.GetStringByUrl(url)
        var listType = object : TypeToken<ArrayList<NewsModel?>>() {}.type
        try {
            // An empty reply makes fromJson return null, and the loop then throws into the catch,
            // so a failed fetch also ends as an empty list.
            var rowsArrayList = Gson().fromJson<ArrayList<NewsModel?>>(data4Search, listType)
            val list = arrayListOf<NewsModel?>()
            // Server order is kept, and the first item that passes the filter later becomes the
            // list header.
            for (item in rowsArrayList) {
                // skip items whose subcategory is in the excluded list; each name there ends with
                // a comma, so a whole name is matched, not a part of one
                if (!("," + strLstCat).contains("," + item!!.subCat!! + ",")) {
                    list.add(item)
                }
            }
            return list

        } catch (e: Exception) {
            Crashlytics.logException(e)
            Crashlytics.log("LOAD_NEWS_FAIL")
            // An empty result lets LoadMore2Task undo its page step and show its end-of-news
            // snackbar.
            return arrayListOf<NewsModel?>()
        }

    }

    fun GetMenu() {
        // Creates a new OkHttpClient for each call. enqueue returns at once and the callbacks run
        // on OkHttp's worker threads, which is why runOnUiThread is used below.
        val client = OkHttpClient()
        val request = Request.Builder()
                .url("http://appmanager.example/manager/getcat?app_id=YOUR_APP_ID")
                .build()

        client.newCall(request).enqueue(object : Callback {
            // On a network failure only the message is printed and neither task runs, so the
            // drawer gets no rows, not even the saved-news one.
            override fun onFailure(call: Call, e: IOException) {
                println(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body. A null body makes fromJson return null, and the
                // add below then throws into the catch.
                val data4Search = response.body?.string()
                var listType = object : TypeToken<ArrayList<MenuModel>>() {}.type
                try {
                    val rowsArrayList = Gson().fromJson<ArrayList<MenuModel>>(data4Search, listType)
                    // The saved-news entry is appended after the server's categories. Its "SAVE"
                    // is the value that the menu and refresh handlers test cat against.
                    rowsArrayList.add(MenuModel(9999, "SAVE", "TIN ĐÃ LƯU", ""))
                    runOnUiThread(MenuSuccessTask(this@MainActivity, rowsArrayList))
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                    Crashlytics.log("LOAD_MENU_FAIL")
                    var rowsArrayList = arrayListOf<MenuModel>()
                    rowsArrayList.add(MenuModel(9999, "SAVE", "TIN ĐÃ LƯU", ""))
                    runOnUiThread(MenuFallbackTask(this@MainActivity, rowsArrayList))
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Both known items start their activity and then fall through to super, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_settings -> {
                val settingsIntent = Intent(this, SettingsActivity::class.java)
                startActivity(settingsIntent)
            }

            R.id.action_about -> {
                val aboutIntent = Intent(this, About::class.java)
                startActivity(aboutIntent)
            }
        }

        return super.onOptionsItemSelected(item)
    }


}
