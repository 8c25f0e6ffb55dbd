package com.app.newsapp

import androidx.appcompat.widget.Toolbar
import com.app.newsapp.Adapters.NewsAdapter
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the saved news as the drawer's saved-news entry does: read from the database on this
 * thread, shown on the main thread.
 */
class SaveTask(private val listener: SaveClickListener) : Runnable {
    override fun run() {
        val activity = listener.activity
        activity.rowsArrayList = activity.dbHandler!!.viewSavedNews()
        activity.recyclerViewAdapter = NewsAdapter(activity.rowsArrayList!!)
        activity.runOnUiThread {
            activity.recyclerViewNews!!.adapter = activity.recyclerViewAdapter
            if (activity.recyclerViewAdapter!!.itemCount == 0) {
                Snackbar.make(activity.findViewById(R.id.lstView_News), "Bạn chưa lưu tin tức nào", Snackbar.LENGTH_LONG).show()
            }
            activity.findViewById<Toolbar>(R.id.toolbar).title = activity.getString(R.string.saved_news)
        }
    }
}
