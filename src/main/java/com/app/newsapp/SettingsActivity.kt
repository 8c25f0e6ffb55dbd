/*
 * Shows the settings screen, made up of a preference fragment and a list of categories. Categories
 * are read from the local database. Only when it is empty are they downloaded, stored and then
 * re-read. The fragment fills the home-category dropdown from a second endpoint every time its
 * preferences are created.
 */
package com.app.newsapp

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.DropDownPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.app.newsapp.Adapters.CatAdapter
import com.app.newsapp.Models.CategoryModel
import com.app.newsapp.Models.MenuModel
import com.app.newsapp.helper.DatabaseHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import okhttp3.Request

class SettingsActivity : AppCompatActivity() {
    /**
     * Nullable, but onCreate sets it before calling Init, which depends on that order.
     */
    var dbHandler : DatabaseHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        dbHandler = DatabaseHandler(this)

        Init()

    }

    fun Init(){

        val catlist = dbHandler!!.viewCat()
        // An empty table triggers the download. After categories are stored, later openings use
        // the cache.
        if(catlist.size == 0){
            // No cached categories yet: download them off the main thread and store them locally;
            // the list is shown on the main thread
            Thread(Runnable {
                val client = OkHttpClient()
                val requestUrl = Request.Builder()
                    .url("https://appmanager.example/baomoimanager/getcat?app_id=YOUR_APP_ID")
                    .build()
                // execute() blocks until the response arrives, which is why this runs on a
                // background thread.
                val responseBody = client.newCall(requestUrl).execute().body
                val strResponse = responseBody?.string()
                // The TypeToken keeps the list's element type, so Gson builds CategoryModel
                // objects.
                val listType = object : TypeToken<ArrayList<CategoryModel>>() {}.type
                var categories: ArrayList<CategoryModel> = Gson().fromJson<ArrayList<CategoryModel>>(strResponse, listType )
                dbHandler!!.addCat(categories)
                // Read back from the database so that the list shows exactly what was stored.
                var catlist1 = dbHandler!!.viewCat()

                // Views may only be changed on the UI thread.
                runOnUiThread {
                    val catApdapter = CatAdapter(this, catlist1)
                    val listView = findViewById<ListView>(R.id.lstCat)
                    listView.adapter = catApdapter
                }
            }).start()
        }else{
            val catApdapter = CatAdapter(this, catlist)
            val listView = findViewById<ListView>(R.id.lstCat)
            listView.adapter = catApdapter
        }
    }



    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // The preference is looked up by a key kept as a string resource, so the XML and this
            // code share the same key.
            val catIsHome = context!!.getString(R.string.setting_catishome_key)
            val catshome = findPreference<Preference>(catIsHome)
            setListPreferenceData(catshome!! as DropDownPreference)
        }

        fun setListPreferenceData(lp: DropDownPreference){
            val client = OkHttpClient()
            val requestUrl = Request.Builder()
                .url("https://appmanager.example/manager/getcat?app_id=YOUR_APP_ID")
                .build()
            val responseBody = client.newCall(requestUrl).execute().body
            val strResponse = responseBody?.string()
            val listType = object : TypeToken<ArrayList<MenuModel>>() {}.type
            var menulist = Gson().fromJson<ArrayList<MenuModel>>(strResponse, listType )
            // Two arrays filled at the same index: labels shown to the user and values saved. For
            // example, a menu item at index 0 with name "Sports" and key "sport" shows "Sports"
            // and stores "sport".
            val mArray = arrayOfNulls<CharSequence>(menulist.size)
            val mArrayKey = arrayOfNulls<CharSequence>(menulist.size)
            for ((index, menu) in menulist.withIndex()){
                mArray[index] = menu.name
                mArrayKey[index] = menu.key
            }
            lp.entries = mArray
            // The default comes from a resource and applies only while no value is saved.
            lp.setDefaultValue(context!!.getString(R.string.setting_catishome_value))
            lp.entryValues = mArrayKey
        }
    }
}
