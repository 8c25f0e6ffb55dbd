/*
 * Runs the older load-more step. It raises activity.page and fetches that page of activity.cat. It
 * removes the last row of rowsArrayList, which is meant to be the null progress row that
 * MainActivity.loadMore appends. It then appends copies of the new items, posts
 * notifyDataSetChanged for recyclerViewAdapter and clears isLoading.
 */
package com.app.newsapp

import com.app.newsapp.Models.NewsModel

class LoadMoreTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.page += 1

        val rowsArrayList2: ArrayList<NewsModel?> = activity.GetNews(activity.cat, activity.page.toString())

        //remove progress item
        activity.rowsArrayList!!.removeAt(activity.rowsArrayList!!.size - 1)

        for (item in rowsArrayList2) {
            activity.rowsArrayList!!.add(NewsModel(item?.title, item?.image, item?.shortDes, item?.date,
                    item!!.source, item.link, item.is_video, item.is_Album, item.html, item.linkSource, item.subCat, item.showMoreInfo, item.sourceImage))
        }


        activity.recyclerViewNews!!.post {
            activity.recyclerViewAdapter!!.notifyDataSetChanged()
        }
        activity.isLoading = false


    }
}
