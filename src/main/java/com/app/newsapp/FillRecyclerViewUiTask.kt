package com.app.newsapp

import android.view.View

/**
 * Runs on the main thread after fillRecyclerView's fetch: shows model, or the empty view when it
 * has no items, and hides the progress bar.
 */
class FillRecyclerViewUiTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.recyclerViewNews!!.adapter = activity.model
        if (activity.model.itemCount == 0) {
            activity.findViewById<View>(R.id.empty_view_page).visibility = View.VISIBLE
        } else {
            activity.findViewById<View>(R.id.empty_view_page).visibility = View.GONE
        }
        activity.findViewById<View>(R.id.llProgressBar).visibility = View.GONE
    }
}
