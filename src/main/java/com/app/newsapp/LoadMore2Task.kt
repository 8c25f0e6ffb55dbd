/*
 * Loads the next news page for the scroll path guarded by activity.loading and merges it into the
 * activity's shared list. It raises activity.page and fetches that page of activity.cat through
 * GetNews. On success it copies each item into rowsArrayList, gives the whole list to model and
 * posts a data refresh. Both outcomes clear activity.loading and log a SELECT_LOADMORE event.
 */
package com.app.newsapp

import android.os.Bundle
import com.app.newsapp.Models.NewsModel
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

class LoadMore2Task(private val activity: MainActivity) : Runnable {
    override fun run() {
        // page is raised before the fetch, so with page at 3 the request is for page 4.
        activity.page += 1

        val rowsArrayList2: ArrayList<NewsModel?> = activity.GetNews(activity.cat, activity.page.toString())
        if (rowsArrayList2.size == 0) {
            activity.loading = false
            activity.hasMore = false
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, activity.cat)
            // ITEM_NAME joins cat, the page tried and the outcome, so a failed page 4 is logged as
            // cat_4_false.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "${activity.cat}_${activity.page}_false")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SELECT_LOADMORE")
            activity.mFirebaseAnalytics.logEvent("SELECT_LOADMORE", bundle)
            Snackbar.make(activity.findViewById(R.id.lstView_News), "Hết tin tức để tải :(", Snackbar.LENGTH_LONG).show()
            // Puts page back, so the next load asks for the same page again (3 → 4 → 3).
            activity.page -= 1
            return
        }


        // GetNews returns no null entries, since a null item sends it to its catch, so item!!
        // holds. A null source or sourceImage becomes "" in the copy.
        for (item in rowsArrayList2) {
            activity.rowsArrayList!!.add(NewsModel(item?.title, item?.image, item?.shortDes, item?.date,
                    item?.source ?: "", item?.link, item!!.is_video, item.is_Album, item.html, item.linkSource, item.subCat, item.showMoreInfo, item.sourceImage ?: ""))
        }


        activity.model.setItems(activity.rowsArrayList)

        activity.recyclerViewNews!!.post {
            activity.model.notifyDataSetChanged()
        }
        activity.loading = false
        activity.hasMore = false
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, activity.cat)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "${activity.cat}_${activity.page}_true")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SELECT_LOADMORE")
        activity.mFirebaseAnalytics.logEvent("SELECT_LOADMORE", bundle)


    }
}
